package com.telmeno.naosdk.api.external;

import android.content.Context;

import androidx.annotation.NonNull;

import com.telmeno.helpers.ComponentChecker;
import com.telmeno.naosdk.managers.GeofencingServiceProvider;

/**
 * Handle of the geofencing service: the geofencing service provider, whose first call waits for the service it binds.
 */
public class NAOGeofencingHandle extends GeofencingServiceProvider {

    public NAOGeofencingHandle(Context context, Class<?> cls, @NonNull String apiKey, @NonNull NAOGeofencingListener geofencingListener, @NonNull NAOSensorsListener sensorsListener) {
        super(context, cls, apiKey, geofencingListener, sensorsListener);
    }

    /**
     * Synchronizes the site data once the service bound by the constructor is ready.
     */
    @Override
    public void synchronizeData(final NAOSyncListener naoSyncListener) {
        ComponentChecker.whenReady(new Runnable() {
            @Override
            public void run() {
                NAOGeofencingHandle.super.synchronizeData(naoSyncListener);
            }
        }, naoSyncListener);
    }
}
