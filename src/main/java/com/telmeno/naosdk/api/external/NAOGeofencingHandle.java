package com.telmeno.naosdk.api.external;

import android.content.Context;

import androidx.annotation.NonNull;

import com.telmeno.naosdk.managers.GeofencingServiceProvider;

/**
 * Handle of the geofencing service: the geofencing service provider, whose first call waits for the service it binds.
 */
public class NAOGeofencingHandle extends GeofencingServiceProvider {

    public NAOGeofencingHandle(Context context, Class<?> cls, @NonNull String apiKey, @NonNull NAOGeofencingListener geofencingListener, @NonNull NAOSensorsListener sensorsListener) {
        super(context, cls, apiKey, geofencingListener, sensorsListener);
    }
}
