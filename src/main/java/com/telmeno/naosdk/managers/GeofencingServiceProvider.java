/*
 * Connects a geofencing listener to the shared service manager and relays geofence events back to
 * it. startEngine registers an inner client, onStop unregisters it, and applyPowerMode forwards
 * the power mode. createLocalSession builds a geofence adapter from the same listener and context.
 * The inner client turns alerts, errors and enter/exit transitions into listener calls posted to
 * the main thread. getGeofenceData does not use this provider's client; it reads geofence details
 * through the running NaoServiceManager's context.
 */
package com.telmeno.naosdk.managers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOGeofencingClient;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOGeofenceData;
import com.telmeno.naosdk.api.external.NAOGeofenceListener;
import com.telmeno.naosdk.api.external.NAOGeofencingListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TALERTRULE;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.replay.GeofenceAdapter;
import com.telmeno.naosdk.replay.GeofenceAdapterImpl;

public class GeofencingServiceProvider extends INAOServiceProvider<NAOGeofencingListener, INAOGeofencingClient> {

    public GeofencingServiceProvider(Context ctx, Class<?> cls, @NonNull String apiKey, @NonNull NAOGeofencingListener geofencingListener, @NonNull NAOSensorsListener sensorsListener) {
        super(ctx, cls, apiKey, geofencingListener, sensorsListener);
    }

    @Override
    protected GeofenceAdapter createLocalSession() {
        // The adapter gets the same external listener as the engine client, so both report to one
        // listener.
        return new GeofenceAdapterImpl(myExternalListener, myContext);
    }

    @Override
    protected INAOGeofencingClient createServiceClient() {
        return new GeofencingClient();
    }

    /**
     * Looks up the geofence through the bound service's NaoContext. It returns null when no
     * service is bound, when that service has no context yet because onBind has not run, or when
     * the lookup throws a RuntimeException.
     */
    public NAOGeofenceData getGeofenceData(int geofenceId) {

        if(NaoServiceManager.getService() != null && NaoServiceManager.getService().getNaoContext() != null) {
            try {
                return NaoServiceManager.getService().getNaoContext().serviceManager.getGeofenceData(geofenceId);
            } catch (RuntimeException e) {

                // The failure is logged and ends in the null return below; it is not rethrown.
                Log.alwaysError(this.getClass().getSimpleName(), e.getMessage());
            }
        }

        return null;
    }

    @Override
    protected void applyPowerMode(@NonNull TPOWERMODE tpowermode) {
        getServiceManager().setGeofencingClientPowerMode(powerMode, serviceClient);
    }

    @Override
    protected boolean startEngine() {
        return getServiceManager().registerGeofencingClient(serviceClient, myApiKey, myISensorRequestListener);
    }

    @Override
    protected void onStop() {
        getServiceManager().unregisterGeofencingClient(serviceClient);
    }

    private class GeofencingClient extends INAOGeofencingClient {
        @Override
        public void onFireNaoAlert(final NaoAlert naoAlert, TALERTRULE talertrule) {
            Log.writeToLog(this.getClass().getName(),"fireAlert : "+naoAlert.getName());

            Runnable listenerRunnable = new Runnable() {
                @Override
                public void run() {

                    myExternalListener.onFireNaoAlert(naoAlert);
                }
            };

            postToMainThread(listenerRunnable);
        }

        @Override
        public void onError(final NAOERRORCODE errorCode, final String msg) {
            Log.writeToLog(this.getClass().getName(),"onError code="+errorCode+" msg="+msg);

            Runnable listenerRunnable = new Runnable() {
                @Override
                public void run() {

                    myExternalListener.onError(errorCode, msg);
                }
            };

            postToMainThread(listenerRunnable);
        }

        @Override
        public void onGeofenceStatusChange(final TALERTRULE triggerEvent, final int geofenceId, final String geofenceName) {

            // Enter and exit events reach the app only when its listener implements
            // NAOGeofenceListener; a plain NAOGeofencingListener gets no transition callbacks.
            if (myExternalListener instanceof NAOGeofenceListener) {
                switch (triggerEvent) {
                    case ENTERGEOFENCERULE:
                            postToMainThread(new Runnable() {
                            @Override
                            public void run() {

                                ((NAOGeofenceListener) myExternalListener).onEnterGeofence(geofenceId, geofenceName);
                            }
                        });

                        break;

                    case EXITGEOFENCERULE:
                        postToMainThread(new Runnable() {
                            @Override
                            public void run() {

                                ((NAOGeofenceListener) myExternalListener).onExitGeofence(geofenceId, geofenceName);
                            }
                        });
                        break;

                    // Trigger rules other than enter and exit are ignored.
                    default:
                        break;
                }
            }
        }
    }
}
