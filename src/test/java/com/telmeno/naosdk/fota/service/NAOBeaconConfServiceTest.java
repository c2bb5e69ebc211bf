package com.telmeno.naosdk.fota.service;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.daldalor.host.nao.NaoDevice;
import com.daldalor.telmeno.TelmeNoService;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.fota.BeaconConfMission;
import com.telmeno.naosdk.fota.BeaconState;
import com.telmeno.naosdk.fota.BluespotVersion;
import com.telmeno.naosdk.fota.MissionState;
import com.telmeno.naosdk.managers.NaoServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The beacon configuration service as a caller binds and registers it, on the NAO engine and device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NAOBeaconConfServiceTest {

    private final List<String> events = new ArrayList<>();
    private final List<BeaconConfMission> missions = new ArrayList<>();
    private NaoDevice device;
    private NAOBeaconConfService service;
    private Activity activity;

    private final NAOBeaconConfService.BeaconConfServiceListener listener = new NAOBeaconConfService.BeaconConfServiceListener() {
        @Override public void onBeaconsSeen(int nbBeacons) { events.add("seen " + nbBeacons); }
        @Override public void onMissionStateChanged(int missionID, MissionState state) { events.add("mission " + missionID + " " + state); }
        @Override public void onBeaconStateChanged(int beaconID, BeaconState state) { events.add(beaconID + " " + state); }
        @Override public void onBeaconRssiChanged(int beaconID, int rssi) { events.add(beaconID + " rssi " + rssi); }
        @Override public void onBeaconVersion(int beaconID, BluespotVersion version) { events.add(beaconID + " version " + version); }
        @Override public void onBeaconFlashLost(int beaconID) { events.add("flash lost " + beaconID); }
        @Override public void onMissionsFound(List<BeaconConfMission> found) { missions.addAll(found); }
    };

    private final NAOSensorsListener sensors = new NAOSensorsListener() {
        @Override public void requiresCompassCalibration() { }
        @Override public void requiresWifiOn() { }
        @Override public void requiresBLEOn() { events.add("ble"); }
        @Override public void requiresLocationOn() { }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        device = new NaoDevice(app, TelmeNoService.class);
        device.bindable(NAOBeaconConfService.class);
        NaoServiceManager.startService(app, TelmeNoService.class);
        app.bindService(new Intent(app, NAOBeaconConfService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ((NAOBeaconConfService.BeaconConfigBinder) binder).addObserver(listener);
                service = ((NAOBeaconConfService.BeaconConfigBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        assertTrue(device.await(() -> service != null && NaoServiceManager.getService() != null));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        device.shutdown();
    }

    private void registerAndDownload(int siteId) {
        service.resgisterNativeClient(activity, "test", "token", siteId, device.cloudUrl(), sensors);
        service.downloadMissions();
        assertTrue(device.await(() -> !missions.isEmpty(), 5000));
    }

    @Test
    public void registeredClientDownloadsTheSiteMissions() {
        registerAndDownload(12);

        assertEquals("[BeaconConfMission{id=1,name=Lobby beacons}, BeaconConfMission{id=2,name=Meeting room beacons}]", missions.toString());
        assertEquals(MissionState.NOT_STARTED, service.getMissionState(2));
        assertEquals(201, service.getBeaconsFromMission(2).get(0).getId());
        assertEquals(BeaconState.NOT_SEEN, service.getBeaconState(2, 201));
        assertEquals(BluespotVersion.F36, service.getConfigurationFromBeacon(201, 2).getVersion());
    }

    @Test
    public void registeringTwiceKeepsTheFirstClient() {
        registerAndDownload(12);
        service.resgisterNativeClient(activity, "test", "token", 99, device.cloudUrl(), sensors);
        missions.clear();
        service.downloadMissions();

        assertTrue(device.await(() -> !missions.isEmpty(), 5000));
        assertEquals(2, missions.size());
        assertEquals("Client already registered !", ShadowLog.getLogsForTag("NAOBeaconConfService").get(0).msg);
    }
}
