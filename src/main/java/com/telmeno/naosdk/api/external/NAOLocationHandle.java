package com.telmeno.naosdk.api.external;

import android.content.Context;

import androidx.annotation.NonNull;

import com.telmeno.naosdk.managers.LocationServiceProvider;

/**
 * Handle of the location service: the location service provider, whose first call waits for the service it binds.
 */
public class NAOLocationHandle extends LocationServiceProvider {

    public NAOLocationHandle(Context context, Class<?> locatorService, @NonNull String apiKey, @NonNull NAOLocationListener listener, @NonNull NAOSensorsListener sensorsListener) {
        super(context, locatorService, apiKey, listener, sensorsListener);
    }
}
