// The location SDK's example: does an SDK caller's part with the SDK's own classes (no React Native package calls
// them), on the device and NAO engine stand-ins (com.daldalor.host.nao), printing what comes back.
// Run it from the repository root:  mvn -q -B test -Dtest=LocationSdk -Dsurefire.failIfNoSpecifiedTests=false
// One part alone: -Dtest=LocationSdk#beaconConf
// Input (system properties, -D on that command line):
//   beaconConf.siteId     the site whose missions are downloaded: a missions-<siteId> file of stubs/data/nao (default 12)
//   beaconConf.token      the cloud token the client registers with (default daldalor-beaconconf)
//   beaconConf.rssi       the BLE settings' connection RSSI threshold in dBm (default: the SDK's default)
//   beaconConf.beacons    the beacons the device's BLE radio hears during each mission, "address,rssi;..." (default:
//                         the beacons of the site's missions, the last one far away at -95 dBm)
// The first mission found runs, then the second (or the first again) simulated; the first mission's beacons are
// synchronized by the caller, the simulated one's by the service; the reports are sent and read back from the cloud.
package com.daldalor.example;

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
import com.telmeno.naosdk.fota.BeaconConfiguration;
import com.telmeno.naosdk.fota.BeaconState;
import com.telmeno.naosdk.fota.BluespotVersion;
import com.telmeno.naosdk.fota.MissionState;
import com.telmeno.naosdk.fota.service.NAOBeaconConfService;
import com.telmeno.naosdk.managers.NaoServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationSdk {

    @Test
    public void beaconConf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NaoDevice device = new NaoDevice(app, TelmeNoService.class);
        device.bindable(NAOBeaconConfService.class);
        System.out.println("NAO cloud at " + device.cloudUrl());
        // the beacon configuration client registers with the NAO service: it is up first
        NaoServiceManager.startService(app, TelmeNoService.class);
        device.await(() -> NaoServiceManager.getService() != null);

        List<BeaconConfMission> found = new ArrayList<>();
        NAOBeaconConfService.BeaconConfServiceListener listener = beaconConfListener(found);
        NAOBeaconConfService[] bound = {null};
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                NAOBeaconConfService.BeaconConfigBinder beaconConf = (NAOBeaconConfService.BeaconConfigBinder) binder;
                beaconConf.addObserver(listener);
                bound[0] = beaconConf.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        System.out.println("bindService NAOBeaconConfService");
        app.bindService(new Intent(app, NAOBeaconConfService.class), connection, Context.BIND_AUTO_CREATE);
        device.await(() -> bound[0] != null);
        NAOBeaconConfService service = bound[0];

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int siteId = Integer.parseInt(System.getProperty("beaconConf.siteId", "12"));
        String token = System.getProperty("beaconConf.token", "daldalor-beaconconf");
        NAOSensorsListener sensors = beaconConfSensors();
        for (int i = 0; i < 2; i++) {
            System.out.println("NAOBeaconConfService.resgisterNativeClient site " + siteId);
            service.resgisterNativeClient(activity, "LocationSdk", token, siteId, device.cloudUrl(), sensors);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NAOBeaconConfService.class.getSimpleName())) {
            System.out.println("  log: " + item.msg);
        }
        BLESettings settings = service.getBLESettings();
        System.out.println("NAOBeaconConfService.getBLESettings -> " + settings);
        if (System.getProperty("beaconConf.rssi") != null) {
            settings = new BLESettings(settings.getReadWriteTimeOut(), settings.getConnectionTimeOut(),
                    settings.getServicesDiscoveringTimeOut(), settings.getMaxConnectionsTries(), settings.getIsAutoConnect(),
                    settings.getIsExecutedOnMainThread(), settings.getMaxSimultaneousConnections(),
                    settings.getStopScanOnConnection(), settings.getTimeToWaitAfterAuth(), settings.getTimeToWaitBetweenActions(),
                    settings.getTimeToWaitAfterGattConnectionError(), Integer.parseInt(System.getProperty("beaconConf.rssi")));
            service.setBLESettings(settings);
            System.out.println("NAOBeaconConfService.setBLESettings -> " + service.getBLESettings());
        }

        System.out.println("NAOBeaconConfService.downloadMissions");
        service.downloadMissions();
        device.await(() -> !found.isEmpty(), 5000);
        for (BeaconConfMission mission : found) {
            System.out.println("  mission " + mission.getId() + " " + service.getMissionState(mission.getId())
                    + ", beacons " + service.getBeaconsFromMission(mission.getId()));
        }
        if (found.isEmpty()) {
            device.shutdown();
            return;
        }
        Object[] heard = beaconConfHeard(System.getProperty("beaconConf.beacons",
                "C8:7B:2E:10:00:01,-62;C8:7B:2E:10:00:02,-71;C8:7B:2E:20:00:01,-58;C8:7B:2E:20:00:02,-95"));
        for (BeaconConfMission mission : new BeaconConfMission[]{found.get(0), found.get(found.size() - 1)}) {
            boolean simulate = mission != found.get(0) || found.size() == 1;
            System.out.println("NAOBeaconConfService.startMission " + mission.getId() + (simulate ? " simulated" : ""));
            service.startMission(mission.getId(), simulate);
            device.await(device::bleScanned);
            System.out.println("device hears " + System.getProperty("beaconConf.beacons", "the missions' beacons"));
            device.hearBeacons(1500, heard);
            device.await(() -> false, 500);
            for (Beacon beacon : service.getBeaconsFromMission(mission.getId())) {
                System.out.println("  beacon " + beacon.getId() + " " + service.getBeaconState(mission.getId(), beacon.getId()));
                if (!simulate) {
                    BeaconConfiguration conf = service.getConfigurationFromBeacon(beacon.getId(), mission.getId());
                    System.out.println("NAOBeaconConfService.synchronizeConfiguration " + beacon.getId() + " " + conf);
                    service.synchronizeConfiguration(beacon, conf, service.getBLESettings());
                    device.await(() -> false, 100);
                }
            }
            System.out.println("  mission " + mission.getId() + " " + service.getMissionState(mission.getId()));
        }
        System.out.println("NAOBeaconConfService.stopMission");
        service.stopMission();
        device.await(() -> !device.bleScanned(), 2000);
        device.await(() -> false, 100);
        System.out.println("NAOBeaconConfService.sendReports");
        service.sendReports();
        device.shutdown();
    }

    /** "address,rssi;..." as NaoDevice.hearBeacons takes it: address, advertised name (none), RSSI. */
    private static Object[] beaconConfHeard(String beacons) {
        List<Object> heard = new ArrayList<>();
        for (String beacon : beacons.split(";")) {
            String[] addressRssi = beacon.split(",");
            heard.add(addressRssi[0]);
            heard.add(null);
            heard.add(Integer.parseInt(addressRssi[1].trim()));
        }
        return heard.toArray();
    }

    /** The beacon configuration service's listener: prints what it hears; the missions found go to the list. */
    private static NAOBeaconConfService.BeaconConfServiceListener beaconConfListener(final List<BeaconConfMission> found) {
        return new NAOBeaconConfService.BeaconConfServiceListener() {
            @Override public void onBeaconsSeen(int nbBeacons) { System.out.println("  onBeaconsSeen " + nbBeacons); }
            @Override public void onMissionStateChanged(int missionID, MissionState state) { System.out.println("  onMissionStateChanged " + missionID + " " + state); }
            @Override public void onBeaconStateChanged(int beaconID, BeaconState state) { System.out.println("  onBeaconStateChanged " + beaconID + " " + state); }
            @Override public void onBeaconRssiChanged(int beaconID, int rssi) { System.out.println("  onBeaconRssiChanged " + beaconID + " " + rssi); }
            @Override public void onBeaconVersion(int beaconID, BluespotVersion version) { System.out.println("  onBeaconVersion " + beaconID + " " + version); }
            @Override public void onBeaconFlashLost(int beaconID) { System.out.println("  onBeaconFlashLost " + beaconID); }
            @Override
            public void onMissionsFound(List<BeaconConfMission> missions) {
                System.out.println("  onMissionsFound " + missions);
                found.addAll(missions);
            }
        };
    }

    private static NAOSensorsListener beaconConfSensors() {
        return new NAOSensorsListener() {
            @Override public void requiresCompassCalibration() { System.out.println("  requiresCompassCalibration"); }
            @Override public void requiresWifiOn() { System.out.println("  requiresWifiOn"); }
            @Override public void requiresBLEOn() { System.out.println("  requiresBLEOn"); }
            @Override public void requiresLocationOn() { System.out.println("  requiresLocationOn"); }
        };
    }
}
