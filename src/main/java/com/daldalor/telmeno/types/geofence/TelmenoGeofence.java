/*
 * Runs geofencing for the module. start launches the foreground service, creates a geofencing
 * handle and synchronizes its data; only after a successful sync does it apply the power mode and
 * start the handle. Region enter and exit events and fired alerts are turned into maps and emitted
 * to JavaScript under one event name. syncingHandle marks the pending sync and serviceHandle the
 * running handle, and stop clears both so that late sync callbacks see the cancellation. A failed
 * sync broadcasts the stop request, so the module drops this instance and can create a new one.
 */
package com.daldalor.telmeno.types.geofence;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.daldalor.telmeno.TelmeNoService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.telmeno.naosdk.api.external.NAOAlertRule;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOGeofenceListener;
import com.telmeno.naosdk.api.external.NAOGeofencingHandle;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TPOWERMODE;

public class TelmenoGeofence {

    private static final String TAG = "TelmenoGeofence";

    private final ReactApplicationContext context;
    private final String apiKey;
    /**
     * Set only once a synchronized handle has started; null while syncing or stopped.
     */
    private NAOGeofencingHandle serviceHandle;
    /**
     * Holds the handle whose sync result is still awaited; both sync callbacks compare against it
     * so that results arriving after stop are ignored.
     */
    private NAOGeofencingHandle syncingHandle;
    /**
     * Null until setPowerMode is called; the module sets it before start so that a successful sync
     * applies that mode.
     */
    private TPOWERMODE powerMode;

    private static final String EVENT_NAME = "telmenoGeofenceListener";

    public TelmenoGeofence(ReactApplicationContext context, String apiKey) {
        this.context = context;
        this.apiKey = apiKey;
    }

    public void start() {
        // We start a foreground service
        Intent intent = new Intent(context, TelmeNoGeofenceService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later need startForegroundService here, which TelmeNoGeofenceService
            // answers with startForeground.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

        try {
            // Sensor requests such as Wi-Fi or Bluetooth being off are ignored for geofencing.
            NAOSensorsListener sensorsListener = new NAOSensorsListener() {
                @Override
                public void requiresCompassCalibration() {
                }

                @Override
                public void requiresWifiOn() {
                }

                @Override
                public void requiresBLEOn() {
                }

                @Override
                public void requiresLocationOn() {
                }
            };

            final NAOGeofencingHandle naoGeofencingHandle = new NAOGeofencingHandle(context, TelmeNoService.class, apiKey, new NAOGeofenceListener() {
                @Override
                public void onEnterGeofence(int regionId, String regionName) {
                    dispatchEnterExit("enter", regionId, regionName);
                }

                @Override
                public void onExitGeofence(int regionId, String regionName) {
                    dispatchEnterExit("exit", regionId, regionName);
                }

                @Override
                public void onFireNaoAlert(NaoAlert alert) {
                    dispatchAlert(alert);
                }

                @Override
                public void onError(NAOERRORCODE naoerrorcode, String message) {
                    Log.e(TAG, "NAO ERROR: " + naoerrorcode + " / " + message);
                }
            }, sensorsListener);

            // Synchronize data

            syncingHandle = naoGeofencingHandle;
            // The handle is started only from the success callback, after its data has
            // synchronized; each callback first checks that this handle is still the pending one.
            naoGeofencingHandle.synchronizeData(new NAOSyncListener() {
                @Override
                public void onSynchronizationSuccess() {
                    if (syncingHandle != naoGeofencingHandle) {
                        return; // stopped meanwhile
                    }
                    // Cleared before starting, so a later stop finds no pending sync and stops
                    // serviceHandle instead.
                    syncingHandle = null;
                    try {
                        naoGeofencingHandle.setPowerMode(powerMode);
                        naoGeofencingHandle.start();
                        serviceHandle = naoGeofencingHandle;
                        Log.e(TAG, "Nao Geofencing started");
                    } catch (Throwable throwable) {
                        Log.e(TAG, "Unable to start Nao Geofence: ", throwable);
                    }
                }

                @Override
                public void onSynchronizationFailure(NAOERRORCODE naoerrorcode, String message) {
                    if (syncingHandle != naoGeofencingHandle) {
                        return; // stopped meanwhile
                    }
                    Log.e(TAG, "Unable to sync Nao Geofence: " + naoerrorcode + " / " + message);
                    // stopped as the notification's stop action does, so that it can be started again
                    context.sendBroadcast(new Intent("TELMENO_GEOFENCING_RECEIVER").putExtra("STOP_GEOFENCING", true));
                }
            });
        } catch (Throwable throwable) {
            // A failure while building the handle is only logged; the foreground service started
            // above keeps running until stop is called.
            Log.e(TAG, "Unable to start Nao Geofence : ", throwable);
        }
    }

    public void stop() {
        Intent intent = new Intent(context, TelmeNoGeofenceService.class);
        // Stopping the service removes its notification; clearing syncingHandle makes a pending
        // sync result return early.
        context.stopService(intent);
        syncingHandle = null;
        if (serviceHandle != null) {
            serviceHandle.stop();
            serviceHandle = null;
        }
    }

    public void setPowerMode(TPOWERMODE powerMode) {
        // A running handle takes the new mode at once, and the stored value also covers a sync
        // that is still pending.
        if (this.serviceHandle != null) {
            this.serviceHandle.setPowerMode(powerMode);
        }
        this.powerMode = powerMode;
    }

    /**
     * Emits type, regionId and regionName; for example, entering region 3 yields a map with type
     * "enter" and regionId 3.
     */
    private void dispatchEnterExit(String type, int regionId, String regionName) {
        WritableMap params = new WritableNativeMap();
        params.putString("type", type);
        params.putInt("regionId", regionId);
        params.putString("regionName", regionName);
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_NAME, params);
    }

    private void dispatchAlert(NaoAlert alert) {
        WritableMap params = new WritableNativeMap();

        // General information
        params.putString("type", "alert");
        params.putInt("id", alert.getId());
        // Optional fields are left out when absent: null strings are skipped, and start or end
        // times are sent only when greater than zero.
        if (alert.getContent() != null) {
            params.putString("content", alert.getContent());
        }
        if (alert.getName() != null) {
            params.putString("name", alert.getName());
        }
        if (alert.getEndTime() > 0) {
            params.putDouble("endTime", alert.getEndTime());
        }
        if (alert.getStartTime() > 0) {
            params.putDouble("startTime", alert.getStartTime());
        }

        // rules is always present, as an empty array when the alert carries none; each entry holds
        // regionId, id and the enum name of the rule type.
        WritableArray rules = Arguments.createArray();

        if (alert.getRules() != null) {
            for (NAOAlertRule rule : alert.getRules()) {
                WritableMap ruleParams = new WritableNativeMap();
                ruleParams.putInt("regionId", rule.getRegionId());
                ruleParams.putInt("id", rule.getId());
                ruleParams.putString("type", rule.getType().name());
                rules.pushMap(ruleParams);
            }
        }
        params.putArray("rules", rules);

        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_NAME, params);
    }
}
