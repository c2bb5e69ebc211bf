/*
 * Connects a beacon proximity listener to the shared service manager. startEngine registers an
 * inner client with the API key and the sensor-request listener, onStop unregisters it, and
 * applyPowerMode forwards the power mode. The client relays proximity state changes, beacon range
 * updates and errors to the external listener, each posted to the main thread. Only errors are
 * also written to the log.
 */
package com.telmeno.naosdk.managers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOProximityClient;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.external.NAOBeaconProximityListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.TBEACONSTATE;
import com.telmeno.naosdk.api.external.TPOWERMODE;

public class ProximityServiceProvider extends INAOServiceProvider<NAOBeaconProximityListener, INAOProximityClient> {

    public ProximityServiceProvider(Context ctx, Class<?> cls, @NonNull String apiKey, @NonNull NAOBeaconProximityListener proximityListener, @NonNull NAOSensorsListener sensorsListener) {
        super(ctx, cls, apiKey, proximityListener, sensorsListener);
    }

    @Override
    protected INAOProximityClient createServiceClient() {
        return new ProximityClient();
    }

    @Override
    protected void applyPowerMode(@NonNull TPOWERMODE tpowermode) {
        getServiceManager().setBeaconProximityClientPowerMode(powerMode, serviceClient);
    }

    @Override
    protected boolean startEngine() {
        return getServiceManager().registerProximityClient(serviceClient, myApiKey, myISensorRequestListener);
    }

    @Override
    public void onStop() {
        // Unregisters the same client instance that startEngine registered.
        getServiceManager().unregisterProximityClient(serviceClient);
    }

    private class ProximityClient extends INAOProximityClient {

        @Override
        public void onProximityChange(final TBEACONSTATE beaconstate, final String zoneName) {

            Runnable listenerRunnable = new Runnable() {
                @Override
                public void run() {

                    myExternalListener.onProximityChange(beaconstate, zoneName);
                }
            };

            postToMainThread(listenerRunnable);
        }

        @Override
        public void onBeaconRange(final int beaconRange, final String zoneName) {

            Runnable listenerRunnable = new Runnable() {
                @Override
                public void run() {

                    myExternalListener.onBeaconRange(beaconRange, zoneName);
                }
            };

            postToMainThread(listenerRunnable);
        }

        @Override
        public void onError(final NAOERRORCODE errorCode, final String msg) {
            // Unlike proximity and range updates, errors are logged before they are posted.
            Log.writeToLog(this.getClass().getName(),"onError code="+errorCode+" msg="+msg);

            Runnable listenerRunnable = new Runnable() {
                @Override
                public void run() {

                    myExternalListener.onError(errorCode, msg);
                }
            };

            postToMainThread(listenerRunnable);
        }
    }
}
