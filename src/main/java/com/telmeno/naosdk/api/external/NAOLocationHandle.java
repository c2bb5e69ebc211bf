package com.telmeno.naosdk.api.external;

import android.content.Context;

import androidx.annotation.NonNull;

import com.telmeno.helpers.ComponentChecker;
import com.telmeno.naosdk.managers.LocationServiceProvider;

/**
 * Handle of the location service: the location service provider, whose first call waits for the service it binds.
 */
public class NAOLocationHandle extends LocationServiceProvider {

    public NAOLocationHandle(Context context, Class<?> locatorService, @NonNull String apiKey, @NonNull NAOLocationListener listener, @NonNull NAOSensorsListener sensorsListener) {
        super(context, locatorService, apiKey, listener, sensorsListener);
    }

    /**
     * Synchronizes the site data once the service bound by the constructor is ready.
     */
    @Override
    public void synchronizeData(final NAOSyncListener naoSyncListener) {
        ComponentChecker.whenReady(new Runnable() {
            @Override
            public void run() {
                NAOLocationHandle.super.synchronizeData(naoSyncListener);
            }
        }, naoSyncListener);
    }
}
