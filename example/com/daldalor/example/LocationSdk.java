// The location SDK's example: does the part of an app that calls the location SDK (com.telmeno.*) directly, which no
// React Native package does, under Robolectric on the device, engine and cloud stand-ins (com.daldalor.host.nao),
// printing what comes back.
// Run it from the repository root:  mvn -q -B test -Dtest=LocationSdk -Dsurefire.failIfNoSpecifiedTests=false
// One part: -Dtest=LocationSdk#geofences
// Input (system properties, -D on that command line):
//   geofences.apiKey     the site the geofencing handle synchronizes and starts: a site file of stubs/data/nao, whose
//                        GPS wake-up circles the engine registers with Play services (default daldalor-hq)
//   geofences.walk       the device's GPS fixes, "lat,lon;lat,lon;...", "off" and "on" turning its location off and on
//                        (default: into the site's wake-up circle, location off and on, in again, out)
//   geofences.configKey  the key GeofenceController.registerFromConfig registers for (default: a key with no synced site)
package com.daldalor.example;

import android.app.Application;

import com.daldalor.host.nao.NaoDevice;
import com.daldalor.telmeno.TelmeNoService;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOGeofencingHandle;
import com.telmeno.naosdk.api.external.NAOGeofencingListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.NAOWakeUpRegistrationListener;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.controllers.AndroidGeofencingService;
import com.telmeno.naosdk.controllers.GeofenceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationSdk {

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
        }, new NAOSensorsListener() {
            @Override public void requiresCompassCalibration() { System.out.println("  NAOSensorsListener.requiresCompassCalibration"); }
            @Override public void requiresWifiOn() { System.out.println("  NAOSensorsListener.requiresWifiOn"); }
            @Override public void requiresBLEOn() { System.out.println("  NAOSensorsListener.requiresBLEOn"); }
            @Override public void requiresLocationOn() { System.out.println("  NAOSensorsListener.requiresLocationOn"); }
        });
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
}
