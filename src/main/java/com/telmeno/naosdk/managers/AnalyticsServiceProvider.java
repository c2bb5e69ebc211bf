/*
 * Connects the app's analytics listener to the shared service manager. startEngine registers an
 * inner client with the API key and the sensor-request listener, onStop unregisters it, and
 * applyPowerMode forwards the power mode for that client. Errors the engine reports through the
 * client are logged, then passed to the external listener on the main thread through
 * postToMainThread.
 */
package com.telmeno.naosdk.managers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOAnalyticsClient;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.external.NAOAnalyticsListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.TPOWERMODE;

public class AnalyticsServiceProvider extends INAOServiceProvider<NAOAnalyticsListener, INAOAnalyticsClient> {

    public AnalyticsServiceProvider(Context ctx, Class<?> cls, @NonNull String apiKey, @NonNull NAOAnalyticsListener analyticsListener, @NonNull NAOSensorsListener sensorsListener) {
        super(ctx, cls, apiKey, analyticsListener, sensorsListener);
    }

    @Override
    protected INAOAnalyticsClient createServiceClient() {
        return new AnalyticsClient();
    }

    @Override
    public void applyPowerMode(@NonNull TPOWERMODE tpowermode) {
        getServiceManager().setAnalyticsClientPowerMode(powerMode, serviceClient);
    }

    @Override
    protected boolean startEngine() {
       return getServiceManager().registerAnalyticsClient(serviceClient, myApiKey, myISensorRequestListener);
    }

    @Override
    public void onStop() {
        getServiceManager().unregisterAnalyticsClient(serviceClient);
    }

    /**
     * Receives callbacks from the engine for this provider; only onError is overridden here.
     */
    private class AnalyticsClient extends INAOAnalyticsClient {

        @Override
        public void onError(final NAOERRORCODE errorCode, final String msg) {
            Log.writeToLog(this.getClass().getName(),"onError code="+errorCode+" msg="+msg);

            Runnable listenerRunnable = new Runnable() {
                @Override
                public void run() {

                    myExternalListener.onError(errorCode, msg);
                }
            };

            // Posting the call means the app's listener code runs on the main thread, not on the
            // thread that reported the error.
            postToMainThread(listenerRunnable);
        }
    }
}
