// The location SDK's example: does an SDK caller's part with the SDK's own classes (com.telmeno.*) under Robolectric, on
// the NAO engine, cloud and device stand-ins (com.daldalor.host.nao), printing what comes back.
// Run it from the repository root:  mvn -q -B test -Dtest=LocationSdk -Dsurefire.failIfNoSpecifiedTests=false
// One part:  -Dtest=LocationSdk#logger
// Input (system properties, -D on that command line):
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

import android.app.Application;

import com.daldalor.host.nao.NaoDevice;
import com.daldalor.telmeno.TelmeNoService;
import com.telmeno.naosdk.api.LoggerBeaconData;
import com.telmeno.naosdk.api.NAOInternalListener;
import com.telmeno.naosdk.api.NAOLoggerManager;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOGeofencingHandle;
import com.telmeno.naosdk.api.external.NAOGeofencingListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.NaoAlert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class LocationSdk {

    @Test
    public void logger() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NaoDevice device = new NaoDevice(app, TelmeNoService.class);
        String apiKey = System.getProperty("logger.apiKey", "daldalor-hq");
        File file = new File(System.getProperty("logger.file", new File(app.getFilesDir(), "measurements.log").getPath()));

        Object[] beacons = loggerRadio(System.getProperty("logger.beacons", "C0:FF:EE:00:00:01/NAO-1@-61,C0:FF:EE:00:00:02@-78"));
        Object[] accessPoints = loggerRadio(System.getProperty("logger.wifi", "00:11:22:aa:bb:cc/Daldalor@-55,00:11:22:aa:bb:cd/Daldalor guests@-70"));

        // created and listening before the system has bound its service: the calls wait for the binding
        NAOLoggerManager logger = new NAOLoggerManager(app, TelmeNoService.class, loggerListener(), loggerSensors());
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
        }, loggerSensors()).synchronizeData(new NAOSyncListener() {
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
    private static Object[] loggerRadio(String list) {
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

    private static NAOSensorsListener loggerSensors() {
        return new NAOSensorsListener() {
            @Override public void requiresCompassCalibration() { System.out.println("  requires compass calibration"); }
            @Override public void requiresWifiOn() { System.out.println("  requires Wi-Fi on"); }
            @Override public void requiresBLEOn() { System.out.println("  requires BLE on"); }
            @Override public void requiresLocationOn() { System.out.println("  requires location on"); }
        };
    }
}
