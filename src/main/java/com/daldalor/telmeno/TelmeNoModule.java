/*
 * Bridges React Native calls to two separate features, indoor location and geofencing. Each
 * feature is wrapped in an object that is created on start and dropped on stop. configure stores
 * the API key that later start calls hand to these objects, so it must run first for a key to be
 * passed. The power mode is kept here and pushed into new instances before they start, and into
 * running ones when it changes. Geofencing can also be stopped by a local broadcast, sent from the
 * foreground notification's action or after a failed sync, which the receiver registered in
 * startGeofencing turns into stopGeofencing.
 */
package com.daldalor.telmeno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.daldalor.telmeno.types.geofence.TelmenoGeofence;
import com.daldalor.telmeno.types.location.TelmeNoLocation;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.telmeno.naosdk.api.external.TPOWERMODE;

public class TelmeNoModule extends ReactContextBaseJavaModule {

    private static final String TAG = "TelmeNoModule";
    /**
     * getName returns this string, so it is the name under which the module is reached from
     * JavaScript.
     */
    private static final String CLASS = TAG;
    private final ReactApplicationContext context;

    /**
     * Default mode applied to every instance started before setPowerMode is called.
     */
    private TPOWERMODE powerMode = TPOWERMODE.LOW;
    private String apiKey;
    private TelmenoGeofence geofence;
    private TelmeNoLocation location;
    private BroadcastReceiver geofenceReceiver;

    public TelmeNoModule(ReactApplicationContext context) {
        super(context);
        this.context = context;
    }

    @Override
    public String getName() {
        return CLASS;
    }

    @ReactMethod
    public void configure(String key, Promise promise) {
        if (key == null) {
            promise.reject(new IllegalArgumentException("apikey: null"));
            return;
        }
        // A changed key stops both features without restarting them, so the caller must start them
        // again to use the new key; repeating the same key leaves running features alone.
        if (this.apiKey != null && !this.apiKey.equals(key)) {
            // API Key has changed, we need to reload!
            stopLocation();
            stopGeofencing();
        }
        this.apiKey = key;
        promise.resolve(null);
    }

    @ReactMethod
    public void startLocation() {
        // Repeated calls while running are ignored; the null check serves as the only running
        // flag.
        if (location == null) {
            location = new TelmeNoLocation(context, apiKey);
            location.setPowerMode(powerMode);
            location.start();
        }
    }

    @ReactMethod
    public void stopLocation() {
        if (location != null) {
            location.stop();
            location = null;
        }
    }

    @ReactMethod
    public void startGeofencing() {
        if (geofence == null) {
            // The receiver exists only while geofencing runs and turns the stop broadcast into a
            // call to stopGeofencing.
            geofenceReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean stopGeofencing = intent.getBooleanExtra("STOP_GEOFENCING", false);
                    if (stopGeofencing) {
                        stopGeofencing();
                    }
                }
            };
            // Registered as not exported, so only broadcasts from this app reach it.
            ContextCompat.registerReceiver(context, geofenceReceiver, new IntentFilter("TELMENO_GEOFENCING_RECEIVER"), ContextCompat.RECEIVER_NOT_EXPORTED);
            geofence = new TelmenoGeofence(context, apiKey);
            geofence.setPowerMode(powerMode);
            geofence.start();
        }
    }

    @ReactMethod
    public void stopGeofencing() {
        if (geofence != null) {
            // Unregistering here pairs with the registration in startGeofencing; because the
            // receiver itself calls this method, the null check makes a second stop request a
            // no-op.
            context.unregisterReceiver(geofenceReceiver);
            geofence.stop();
            geofence = null;
            geofenceReceiver = null;
        }
    }

    @ReactMethod
    public void setPowerMode(String powerMode) {
        // An unknown name makes valueOf throw IllegalArgumentException before any stored mode or
        // instance changes.
        this.powerMode = TPOWERMODE.valueOf(powerMode);
        if (this.location != null) {
            this.location.setPowerMode(this.powerMode);
        }
        if (this.geofence != null) {
            this.geofence.setPowerMode(this.powerMode);
        }
    }
}
