package com.telmeno.naosdk.api.external;

import android.content.Context;

import androidx.annotation.NonNull;

import com.telmeno.helpers.ComponentChecker;
import com.telmeno.naosdk.managers.GeofencingServiceProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handle of the geofencing service: the geofencing service provider, whose first call waits for the service it binds.
 */
public class NAOGeofencingHandle extends GeofencingServiceProvider {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public NAOGeofencingHandle(Context context, Class<?> cls, @NonNull String apiKey, @NonNull NAOGeofencingListener geofencingListener, @NonNull NAOSensorsListener sensorsListener) {
        super(context, cls, apiKey, geofencingListener, sensorsListener);
    }

    /**
     * Synchronizes the site data once the service bound by the constructor is ready.
     */
    @Override
    public void synchronizeData(final NAOSyncListener naoSyncListener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String error = "Can't instantiate NaoContext";
                if (ComponentChecker.isReady()) {
                    try {
                        NAOGeofencingHandle.super.synchronizeData(naoSyncListener);
                        return;
                    } catch (Throwable throwable) {
                        error = throwable.toString();
                    }
                }
                final String message = error;
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        naoSyncListener.onSynchronizationFailure(NAOERRORCODE.GENERIC_ERROR, message);
                    }
                });
            }
        });
    }
}
