/*
 * Connects a beacon reporting listener to the shared service manager. startEngine registers an
 * inner client with the API key and the sensor-request listener, and onStop unregisters it. Power
 * mode changes are not forwarded and only write a restricted log line. Errors from the engine are
 * logged and then relayed to the external listener on the main thread.
 */
package com.telmeno.naosdk.managers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOBeaconReportingClient;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.external.NAOBeaconReportingListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.TPOWERMODE;

public class BeaconReportingServiceProvider extends INAOServiceProvider<NAOBeaconReportingListener, INAOBeaconReportingClient> {

    public BeaconReportingServiceProvider(Context ctx, Class<?> cls, @NonNull String apiKey, @NonNull NAOBeaconReportingListener listener, @NonNull NAOSensorsListener sensorsListener) {
        super(ctx, cls, apiKey, listener, sensorsListener);
    }

    @Override
    protected INAOBeaconReportingClient createServiceClient() {
        return new BeaconReportingClient();
    }

    @Override
    public void applyPowerMode(@NonNull TPOWERMODE tpowermode) {
        // Only logs; the service manager receives no power mode for this client, unlike the other
        // providers.
        Log.restricted(this.getClass().getName(),"set Power Mode has no effect for Beacon Reporting client");
    }

    @Override
    protected boolean startEngine() {
        // Returns whatever the service manager reports for registering this client.
        return getServiceManager().registerBeaconReportingClient(serviceClient, myApiKey, myISensorRequestListener);
    }

    @Override
    public void onStop() {
        getServiceManager().unregisterBeaconReportingClient(serviceClient);
    }

    private class BeaconReportingClient extends INAOBeaconReportingClient {


        @Override
        public void onError(final NAOERRORCODE errorCode, final String msg) {
            Log.writeToLog(this.getClass().getName(),"onError code="+errorCode+" msg="+msg);

            Runnable listenerRunnable = new Runnable() {
                @Override
                public void run() {

                    myExternalListener.onError(errorCode, msg);
                }
            };

            // Error delivery follows the other providers: the log line is written on the calling
            // thread, and the listener is called on the main thread.
            postToMainThread(listenerRunnable);
        }
    }
}
