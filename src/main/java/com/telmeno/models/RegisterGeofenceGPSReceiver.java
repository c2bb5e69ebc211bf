/*
 * Re-registers GPS geofences from stored configuration when a broadcast arrives and location
 * providers are on. Registration requires the geofence service to be declared and geofences to be
 * marked registered. The logger key read from preferences, which may be null, is passed to
 * registerFromConfig.
 */
package com.telmeno.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.telmeno.ble.LocationSensor;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.controllers.GeofenceController;
import com.telmeno.naosdk.managers.NaoServiceManager;

public class RegisterGeofenceGPSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean providersEnabled = LocationSensor.areProvidersEnabled(new ContextWrapper(context));

        if (providersEnabled) {
            GeofenceController geofenceController = new GeofenceController(context);

            final boolean isGPSDeclared = geofenceController.isServiceDeclared();
            boolean isRegistered = geofenceController.isRegistered();

            if (isGPSDeclared && isRegistered) {
                Log.writeToLog(getClass().getName(),"RegisterGeofenceGPSReceiver >> register GPS geo-fences");
                String logger_key = PrefHelper.get(context, "[logger]logs_app_key", null);
                geofenceController.registerFromConfig(logger_key);
            } else {
                Log.writeToLog(getClass().getName(),"RegisterGeofenceGPSReceiver >> no GPS geofence to register. GPS geofences isEnabled " + isGPSDeclared + " isRegistered " + isRegistered);
            }
        } else {
            // With providers off nothing is registered and the service manager's wake lock is
            // released.
            NaoServiceManager.releaseWakeLock();
        }
    }
}
