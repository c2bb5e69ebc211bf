// The location SDK's example: does the part of an app that calls the location SDK (com.telmeno.*) directly, which no
// React Native package does, with the SDK's own classes under Robolectric on the NAO engine, cloud and device
// stand-ins (com.daldalor.host.nao), printing what comes back.
// Run it from the repository root:  mvn -q -B test -Dtest=LocationSdk -Dsurefire.failIfNoSpecifiedTests=false
// One part: -Dtest=LocationSdk#geofences (parts: geofences, proximity, analytics, reporting, beaconConf,
// logger)
// Input (system properties, -D on that command line):
//   geofences.apiKey     the site the geofencing handle synchronizes and starts: a site file of stubs/data/nao, whose
//                        GPS wake-up circles the engine registers with Play services (default daldalor-hq)
//   geofences.walk       the device's GPS fixes, "lat,lon;lat,lon;...", "off" and "on" turning its location off and on
//                        (default: into the site's wake-up circle, location off and on, in again, out)
//   geofences.configKey  the key GeofenceController.registerFromConfig registers for (default: a key with no synced site)
//   proximity.apiKey    the API key: a site file of stubs/data/nao (default daldalor-hq; another: its error)
//   proximity.beacons   what the device's BLE radio hears, 1.5 s a step: "step;step;...", each step
//                       "address[/name]@rssi,..." (empty: nothing heard); default: the lobby's beacon coming near and
//                       going away, then the meeting room's
//   analytics.apiKey    as proximity.apiKey
//   analytics.walk      the device's GPS fixes, "lat,lon;lat,lon;..." (default: into the site and out)
//   analytics.cloud     off: the NAO cloud cannot be reached when the client stops (its upload fails)
//   reporting.apiKey, reporting.beacons, reporting.cloud   as above, for the beacon reporting client
//   beaconConf.siteId   the site whose missions are downloaded: a missions-<siteId> file of stubs/data/nao (default 12)
//   beaconConf.token    the cloud token the client registers with (default daldalor-beaconconf)
//   beaconConf.rssi     the BLE settings' connection RSSI threshold in dBm (default: the SDK's default)
//   beaconConf.beacons  the beacons the device's BLE radio hears during each mission, "address@rssi,..." (default:
//                       the beacons of the site's missions, the last one far away at -95 dBm)
//   The first mission found runs, then the second (or the first again) simulated; the first mission's beacons are
//   synchronized by the caller, the simulated one's by the service; the reports are sent and read back from the cloud.
//   logger.apiKey       the app ID the measurement logger listens with and asks the alerts' regions of: a site file of
//                       stubs/data/nao (default daldalor-hq)
//   logger.beacons      what the device's BLE radio hears, "address[/name]@rssi,..." (default: two beacons)
//   logger.wifi         the access points the device's Wi-Fi scans find, "bssid[/ssid]@level,..." (default: two)
//   logger.switch       the sensors switched on after listening, "ble,wifi,acc,light" (default false,true,false,false:
//                       BLE off, Wi-Fi on)
//   logger.file         the file the measurements are logged to (default: measurements.log in the app's files)
//   logger.markers      the markers recorded while logging, "x,y,z,buildingId;..." (default: two, in the lobby and
//                       the meeting room)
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
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.LoggerBeaconData;
import com.telmeno.naosdk.api.NAOInternalListener;
import com.telmeno.naosdk.api.NAOLoggerManager;
import com.telmeno.naosdk.api.external.NAOBeaconProximityListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOGeofencingHandle;
import com.telmeno.naosdk.api.external.NAOGeofencingListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.NAOWakeUpRegistrationListener;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TBEACONSTATE;
import com.telmeno.naosdk.controllers.AndroidGeofencingService;
import com.telmeno.naosdk.controllers.GeofenceController;
import com.telmeno.naosdk.fota.BLESettings;
import com.telmeno.naosdk.fota.Beacon;
import com.telmeno.naosdk.fota.BeaconConfMission;
import com.telmeno.naosdk.fota.BeaconConfiguration;
import com.telmeno.naosdk.fota.BeaconState;
import com.telmeno.naosdk.fota.BluespotVersion;
import com.telmeno.naosdk.fota.MissionState;
import com.telmeno.naosdk.fota.service.NAOBeaconConfService;
import com.telmeno.naosdk.managers.AnalyticsServiceProvider;
import com.telmeno.naosdk.managers.BeaconReportingServiceProvider;
import com.telmeno.naosdk.managers.NaoServiceManager;
import com.telmeno.naosdk.managers.ProximityServiceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class LocationSdk {

    private static final String BEACON_WALK = "C0:FF:EE:00:00:01@-84;C0:FF:EE:00:00:01@-62;C0:FF:EE:00:00:01@-77,"
            + "C0:FF:EE:00:00:02/NAO-MR-1@-86;C0:FF:EE:00:00:02/NAO-MR-1@-60,C0:FF:EE:00:00:03@-71;"
            + "C0:FF:EE:00:00:03@-88,C0:FF:EE:00:00:99/other@-70;C0:FF:EE:00:00:99/other@-70";

    @Test
    public void proximity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NaoDevice device = new NaoDevice(app, TelmeNoService.class);
        String apiKey = System.getProperty("proximity.apiKey", "daldalor-hq");
        ProximityServiceProvider provider = new ProximityServiceProvider(app, TelmeNoService.class, apiKey, new NAOBeaconProximityListener() {
            @Override
            public void onProximityChange(TBEACONSTATE state, String zone) {
                System.out.println("  onProximityChange " + state + " " + zone);
            }

            @Override
            public void onBeaconRange(int range, String zone) {
                System.out.println("  onBeaconRange " + range + " m " + zone);
            }

            @Override
            public void onError(NAOERRORCODE code, String message) {
                System.out.println("  onError " + code + " " + message);
            }
        }, printingSensorsListener());
        if (startWhenSynchronized(provider, device, "ProximityServiceProvider " + apiKey)) {
            device.await(device::bleScanned);
            hearBeaconWalk(device, System.getProperty("proximity.beacons", BEACON_WALK));
        }
        System.out.println("ProximityServiceProvider.stop");
        provider.stop();
        device.await(() -> false, 200);
        System.out.println("BLE scan running: " + device.bleScanned());
        device.shutdown();
    }

    @Test
    public void analytics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NaoDevice device = new NaoDevice(app, TelmeNoService.class);
        String apiKey = System.getProperty("analytics.apiKey", "daldalor-hq");
        AnalyticsServiceProvider provider = new AnalyticsServiceProvider(app, TelmeNoService.class, apiKey,
                (code, message) -> System.out.println("  onError " + code + " " + message), printingSensorsListener());
        if (startWhenSynchronized(provider, device, "AnalyticsServiceProvider " + apiKey)) {
            device.await(device::gpsListened);
            for (String place : System.getProperty("analytics.walk", "48.8550,2.3500;48.8562,2.3514;48.8567,2.3524;48.8550,2.3500").split(";")) {
                String[] latLon = place.split(",");
                System.out.println("device at " + place);
                device.moveTo(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]), 5);
                device.settle();
            }
        }
        stopAndReadUploads(provider, device, "AnalyticsServiceProvider", "analytics.cloud");
    }

    @Test
    public void reporting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NaoDevice device = new NaoDevice(app, TelmeNoService.class);
        String apiKey = System.getProperty("reporting.apiKey", "daldalor-hq");
        BeaconReportingServiceProvider provider = new BeaconReportingServiceProvider(app, TelmeNoService.class, apiKey,
                (code, message) -> System.out.println("  onError " + code + " " + message), printingSensorsListener());
        if (startWhenSynchronized(provider, device, "BeaconReportingServiceProvider " + apiKey)) {
            device.await(device::bleScanned);
            hearBeaconWalk(device, System.getProperty("reporting.beacons", BEACON_WALK));
        }
        stopAndReadUploads(provider, device, "BeaconReportingServiceProvider", "reporting.cloud");
    }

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
        NAOSensorsListener sensors = printingSensorsListener();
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
            System.out.println("  no missions found");
            device.shutdown();
            return;
        }
        Object[] heard = radio(System.getProperty("beaconConf.beacons",
                "C8:7B:2E:10:00:01@-62,C8:7B:2E:10:00:02@-71,C8:7B:2E:20:00:01@-58,C8:7B:2E:20:00:02@-95"));
        for (BeaconConfMission mission : new BeaconConfMission[]{found.get(0), found.get(found.size() - 1)}) {
            boolean simulate = mission != found.get(0) || found.size() == 1;
            System.out.println("NAOBeaconConfService.startMission " + mission.getId() + (simulate ? " simulated" : ""));
            service.startMission(mission.getId(), simulate);
            device.await(device::bleScanned);
            System.out.println("device hears " + System.getProperty("beaconConf.beacons", "the missions' beacons"));
            device.hearBeacons(1500, heard);
            device.settle();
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
        printUploads(device);
    }

    /** The beacon configuration service's listener: prints what it hears; the missions found go to the list. */
    private static NAOBeaconConfService.BeaconConfServiceListener beaconConfListener(final List<BeaconConfMission> found) {
        return new NAOBeaconConfService.BeaconConfServiceListener() {
            @Override public void onBeaconsSeen(int missionId) { System.out.println("  onBeaconsSeen " + missionId); }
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

    private static NAOSensorsListener printingSensorsListener() {
        return new NAOSensorsListener() {
            @Override public void requiresCompassCalibration() { System.out.println("  requiresCompassCalibration"); }
            @Override public void requiresWifiOn() { System.out.println("  requiresWifiOn"); }
            @Override public void requiresBLEOn() { System.out.println("  requiresBLEOn"); }
            @Override public void requiresLocationOn() { System.out.println("  requiresLocationOn"); }
        };
    }

    /** As an SDK caller does: synchronizes the site data, then starts the provider. False if synchronization failed. */
    private static boolean startWhenSynchronized(INAOServiceProvider<?, ?> provider, NaoDevice device, String name) {
        System.out.println(name + ": synchronizeData");
        Boolean[] started = new Boolean[1];
        provider.synchronizeData(new NAOSyncListener() {
            @Override
            public void onSynchronizationSuccess() {
                started[0] = provider.start();
                System.out.println("  onSynchronizationSuccess -> start " + started[0]);
            }

            @Override
            public void onSynchronizationFailure(NAOERRORCODE code, String message) {
                started[0] = false;
                System.out.println("  onSynchronizationFailure " + code + " " + message);
            }
        });
        device.await(() -> started[0] != null);
        return Boolean.TRUE.equals(started[0]);
    }

    /** Each step of the walk: the beacons the device's BLE radio hears for 1.5 s. */
    private static void hearBeaconWalk(NaoDevice device, String walk) throws InterruptedException {
        for (String step : walk.split(";", -1)) {
            System.out.println("device hears " + (step.isEmpty() ? "nothing" : step));
            device.hearBeacons(1500, radio(step));
            device.await(() -> false, 50);
        }
    }

    /** Stops the provider (the cloud unreachable first if the option says so) and prints what the cloud was sent. */
    private static void stopAndReadUploads(INAOServiceProvider<?, ?> provider, NaoDevice device, String name, String cloudOption) {
        if ("off".equals(System.getProperty(cloudOption))) {
            System.out.println("NAO cloud unreachable");
            device.goOffline();
        }
        System.out.println(name + ".stop");
        provider.stop();
        printUploads(device);
    }

    /** Prints what the NAO cloud keeps of the uploads (once the first has come), then the device shuts down. */
    private static void printUploads(NaoDevice device) {
        device.await(() -> !device.uploads().isEmpty(), 2000);
        for (Map.Entry<String, byte[]> upload : device.uploads().entrySet()) {
            System.out.println("NAO cloud keeps /uploads/" + upload.getKey() + ":\n" + new String(upload.getValue(), StandardCharsets.UTF_8));
        }
        device.shutdown();
    }


    @Test
    public void geofences() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NaoDevice device = new NaoDevice(app, TelmeNoService.class);
        String apiKey = System.getProperty("geofences.apiKey", "daldalor-hq");
        NAOGeofencingHandle handle = new NAOGeofencingHandle(app, TelmeNoService.class, apiKey, new NAOGeofencingListener() {
            @Override
            public void onFireNaoAlert(NaoAlert alert) {
                System.out.println("  NAOGeofencingListener.onFireNaoAlert " + alert.getName());
            }

            @Override
            public void onError(NAOERRORCODE errorCode, String message) {
                System.out.println("  NAOGeofencingListener.onError " + errorCode + " " + message);
            }
        }, printingSensorsListener());
        System.out.println("NAOGeofencingHandle.synchronizeData " + apiKey);
        handle.synchronizeData(new NAOSyncListener() {
            @Override
            public void onSynchronizationSuccess() {
                System.out.println("  onSynchronizationSuccess; NAOGeofencingHandle.start -> " + handle.start());
            }

            @Override
            public void onSynchronizationFailure(NAOERRORCODE errorCode, String message) {
                System.out.println("  onSynchronizationFailure " + errorCode + " " + message);
            }
        });
        GeofenceController controller = new GeofenceController(app);
        device.await(controller::isRegistered, 5000);
        geofencesLog(device);
        System.out.println("GeofenceController.isRegistered -> " + controller.isRegistered());

        for (String step : System.getProperty("geofences.walk",
                "48.8550,2.3500;48.8563,2.3518;off;on;48.8566,2.3522;48.8550,2.3500").split(";")) {
            if (step.equals("off") || step.equals("on")) {
                System.out.println("device location " + step);
                device.setLocationOn(step.equals("on"));
            } else {
                System.out.println("device at " + step);
                String[] latLon = step.split(",");
                device.moveTo(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]), 5);
            }
            geofencesLog(device);
            System.out.println("  AndroidGeofencingService.isInsideOSGeofence -> " + AndroidGeofencingService.isInsideOSGeofence());
        }

        NAOWakeUpRegistrationListener status = (registration, message) ->
                System.out.println("  NAOWakeUpRegistrationListener " + registration + " \"" + message + "\"");
        controller.setWakeUpListener(status);
        String configKey = System.getProperty("geofences.configKey", "no-such-site");
        System.out.println("GeofenceController.registerFromConfig " + configKey);
        controller.registerFromConfig(configKey);
        device.await(() -> false, 200);
        System.out.println("GeofenceController.unregisterFromConfig " + apiKey);
        controller.unregisterFromConfig(apiKey);
        device.await(() -> false, 200);
        System.out.println("GeofenceController.isRegistered -> " + controller.isRegistered());
        handle.stop();
        device.shutdown();
    }

    /** The tags the SDK's wake-up geofencing classes log under (their class names). */
    private static final String GEOFENCES_LOG_TAGS =
            "com\\.telmeno\\..*\\.(GeofenceController(\\$\\d+)?|GeofenceTransition|AndroidGeofencingService|RegisterGeofenceGPSReceiver|NaoServiceManager)";
    private int geofencesLogged;

    /** Runs the device a second, then prints what the SDK's wake-up geofencing classes logged meanwhile. */
    private void geofencesLog(NaoDevice device) {
        device.await(() -> false, 1000);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; geofencesLogged < logs.size(); geofencesLogged++) {
            ShadowLog.LogItem item = logs.get(geofencesLogged);
            if (item.tag.matches(GEOFENCES_LOG_TAGS)) {
                System.out.println("  log " + item.tag.substring(item.tag.lastIndexOf('.') + 1) + ": " + item.msg);
            }
        }
    }

    @Test
    public void logger() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NaoDevice device = new NaoDevice(app, TelmeNoService.class);
        String apiKey = System.getProperty("logger.apiKey", "daldalor-hq");
        File file = new File(System.getProperty("logger.file", new File(app.getFilesDir(), "measurements.log").getPath()));

        Object[] beacons = radio(System.getProperty("logger.beacons", "C0:FF:EE:00:00:01/NAO-1@-61,C0:FF:EE:00:00:02@-78"));
        Object[] accessPoints = radio(System.getProperty("logger.wifi", "00:11:22:aa:bb:cc/Daldalor@-55,00:11:22:aa:bb:cd/Daldalor guests@-70"));

        // created and listening before the system has bound its service: the calls wait for the binding
        NAOLoggerManager logger = new NAOLoggerManager(app, TelmeNoService.class, loggerListener(), printingSensorsListener());
        System.out.println("NAOLoggerManager.startListeningSensors " + apiKey + " ble wifi");
        logger.startListeningSensors(apiKey, true, true);
        logger.startMeasurementLoop();
        device.await(device::bleScanned);
        loggerHear(device, beacons, accessPoints);

        String[] on = System.getProperty("logger.switch", "false,true,false,false").split(",");
        System.out.println("NAOLoggerManager.switchSensors ble " + on[0] + " wifi " + on[1] + " acc " + on[2] + " light " + on[3]);
        logger.switchSensors(Boolean.parseBoolean(on[0]), Boolean.parseBoolean(on[1]), Boolean.parseBoolean(on[2]), Boolean.parseBoolean(on[3]));
        device.await(() -> false, 500);
        loggerHear(device, beacons, accessPoints);
        System.out.println("NAOLoggerManager.switchSensors ble true wifi true acc false light false");
        logger.switchSensors(true, true, false, false);
        device.await(() -> false, 500);

        System.out.println("NAOLoggerManager.startLogging " + file);
        logger.startLogging(file.getPath(), false);
        loggerHear(device, beacons, accessPoints);
        for (String marker : System.getProperty("logger.markers", "2.3514,48.8562,0,1;2.3524,48.8567,0,1").split(";")) {
            String[] v = marker.split(",");
            System.out.println("NAOLoggerManager.recordMarker " + marker);
            logger.recordMarker(System.currentTimeMillis(), Double.parseDouble(v[0]), Double.parseDouble(v[1]),
                    Double.parseDouble(v[2]), Integer.parseInt(v[3]));
        }
        logger.stopLogging();
        device.await(() -> false, 500);
        System.out.println(file + ":");
        for (String line : file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<String>()) {
            System.out.println("  " + line);
        }

        System.out.println("NAOLoggerManager.stopListening");
        logger.stopListening();
        device.await(() -> false, 500);
        System.out.println("BLE scanning after stopListening: " + device.bleScanned());
        loggerHear(device, beacons, accessPoints);

        // the site's data comes with a handle's synchronization; the regions of its alerts then come from the logger
        AtomicBoolean synced = new AtomicBoolean();
        new NAOGeofencingHandle(app, TelmeNoService.class, apiKey, new NAOGeofencingListener() {
            @Override public void onFireNaoAlert(NaoAlert alert) { }
            @Override public void onError(NAOERRORCODE code, String message) { }
        }, printingSensorsListener()).synchronizeData(new NAOSyncListener() {
            @Override public void onSynchronizationSuccess() { synced.set(true); }
            @Override public void onSynchronizationFailure(NAOERRORCODE code, String message) {
                System.out.println("synchronization failure " + code + " " + message);
                synced.set(true);
            }
        });
        device.await(synced::get);
        System.out.println("NAOLoggerManager.regionsOfAllActiveAlerts " + apiKey + " -> " + logger.regionsOfAllActiveAlerts(apiKey));
        device.await(() -> false, 200);
        device.shutdown();
    }

    /** "address[/name]@level,..." as the device stand-in takes it: address, name (or empty), level. */
    private static Object[] radio(String list) {
        ArrayList<Object> values = new ArrayList<>();
        for (String item : list.isEmpty() ? new String[0] : list.split(",")) {
            String[] at = item.split("@"), slash = at[0].split("/", 2);
            values.add(slash[0]);
            values.add(slash.length > 1 ? slash[1] : "");
            values.add(Integer.parseInt(at[1]));
        }
        return values.toArray();
    }

    /** The device hears the beacons for 1.3 s (the BLE scanner batches each second), then a Wi-Fi scan ends. */
    private static void loggerHear(NaoDevice device, Object[] beacons, Object[] accessPoints) throws InterruptedException {
        System.out.println("device hears " + (beacons.length / 3) + " beacons, scans " + (accessPoints.length / 3) + " access points");
        device.hearBeacons(1300, beacons);
        device.scanWifi(accessPoints);
        device.await(() -> false, 300);
    }

    private static NAOInternalListener loggerListener() {
        return new NAOInternalListener() {
            @Override public void onBleBeaconsNumberChanged(int number) { System.out.println("  BLE beacons heard: " + number); }
            @Override public void onWifiAPsNumberChanged(int number) { System.out.println("  Wi-Fi access points heard: " + number); }
            @Override public void deviceHasLimitedAccuracy() { System.out.println("  limited accuracy"); }
            @Override public void onBleListChanged(ArrayList<LoggerBeaconData> beacons) { System.out.println("  BLE list: " + beacons); }
            @Override public void onError(NAOERRORCODE error, String message) { System.out.println("  error " + error + " " + message); }
            @Override public void onReplayComplete() { System.out.println("  replay complete"); }
        };
    }
}
