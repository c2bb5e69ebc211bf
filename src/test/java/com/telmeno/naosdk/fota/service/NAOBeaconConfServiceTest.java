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
import com.telmeno.naosdk.fota.BLESettings;
import com.telmeno.naosdk.fota.Beacon;
import com.telmeno.naosdk.fota.BeaconConfMission;
import com.telmeno.naosdk.fota.BeaconState;
import com.telmeno.naosdk.fota.BluespotVersion;
import com.telmeno.naosdk.fota.MissionState;
import com.telmeno.naosdk.managers.NaoServiceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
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
        @Override public void onBeaconsSeen(int missionId) { events.add("seen " + missionId); }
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
        assertTrue(device.await(() -> !missions.isEmpty()));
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

        assertTrue(device.await(() -> !missions.isEmpty()));
        assertEquals(2, missions.size());
        assertEquals("Client already registered !", ShadowLog.getLogsForTag("NAOBeaconConfService").get(0).msg);
    }

    @Test
    public void missionHearsItsBeaconsAndTheCallerSynchronizesThoseInReach() throws Exception {
        registerAndDownload(12);
        service.setBLESettings(new BLESettings(2000, 35000, 8000, 5, true, false, 4, false, 500, 50, 30000, -65));
        service.startMission(1, false);
        assertTrue(device.await(device::bleScanned));
        device.hearBeacons(1300, "C8:7B:2E:10:00:01", null, -62, "C8:7B:2E:10:00:02", null, -70, "C8:7B:2E:20:00:01", null, -50);
        assertTrue(device.await(() -> events.size() >= 8));  // the listener's events come through the main looper
        assertEquals(Arrays.asList("mission 1 STARTED", "101 rssi -62", "101 SEEN", "seen 1", "101 CONNECTABLE",
                "102 rssi -70", "102 SEEN", "seen 1"), events);

        events.clear();
        List<Beacon> beacons = service.getBeaconsFromMission(1);
        service.synchronizeConfiguration(beacons.get(0), service.getConfigurationFromBeacon(101, 1), service.getBLESettings());
        service.synchronizeConfiguration(beacons.get(1), service.getConfigurationFromBeacon(102, 1), service.getBLESettings());
        service.stopMission();
        assertTrue(device.await(() -> events.contains("mission 1 STOPPED")));
        assertEquals(Arrays.asList("101 CONNECTING", "101 CONNECTED", "101 SERVICES_DISCOVERED", "101 AUTHENTICATING",
                "101 AUTHENTICATED", "101 CHECKING_VERSION", "101 PROCESSING", "101 PROCESSED", "101 version F40",
                "102 ERRORED", "mission 1 STOPPED"), events);
        assertTrue(device.await(() -> !device.bleScanned()));
    }

    @Test
    public void simulatedMissionProcessesEachBeaconInReachUntilCompleted() throws Exception {
        registerAndDownload(12);
        service.startMission(2, true);
        assertTrue(device.await(device::bleScanned));
        device.hearBeacons(1300, "C8:7B:2E:20:00:01", null, -58, "C8:7B:2E:20:00:02", null, -75);

        assertTrue(device.await(() -> events.contains("mission 2 COMPLETED")));
        assertEquals(Arrays.asList("201 PROCESSED", "201 version F36", "202 rssi -75"),
                Arrays.asList(events.get(12), events.get(13), events.get(14)));
        assertEquals(BeaconState.PROCESSED, service.getBeaconState(2, 202));
        assertEquals(MissionState.COMPLETED, service.getMissionState(2));
    }

    @Test
    public void reportsOfTheMissionsStartedGoToTheCloud() throws Exception {
        registerAndDownload(12);
        service.startMission(1, false);
        // each call goes to the engine on a thread of its own: the stop once the start is there, as its listener says
        assertTrue(device.await(() -> events.contains("mission 1 STARTED")));
        service.stopMission();
        assertTrue(device.await(() -> events.contains("mission 1 STOPPED")));
        service.sendReports();

        assertTrue(device.await(() -> device.uploads().containsKey("beaconconf/12/reports-12.json")));
        JSONObject reports = new JSONObject(new String(device.uploads().get("beaconconf/12/reports-12.json"), StandardCharsets.UTF_8));
        assertEquals(1, reports.getJSONArray("missions").length());
        JSONObject mission = reports.getJSONArray("missions").getJSONObject(0);
        assertEquals("STOPPED", mission.getString("state"));
        assertEquals("NOT_SEEN", mission.getJSONArray("beacons").getJSONObject(1).getString("state"));
    }
}
