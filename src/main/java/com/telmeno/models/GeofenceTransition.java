/*
 * Receives geofence events from Google Play location services as an IntentService, which handles
 * intents one at a time on a worker thread. onHandleIntent unwraps the event, reports errors
 * through onError and collects the triggering fence ids. It maps enter and dwell transitions to
 * onEnter and exits to onExit. Both forward the transition to AndroidGeofencingService as an
 * "event" extra of "enter" or "exit".
 */
package com.telmeno.models;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.telmeno.helpers.Log;
import com.telmeno.naosdk.controllers.AndroidGeofencingService;

public class GeofenceTransition extends IntentService {

    public GeofenceTransition() {
        // The name given here is used for the worker thread.
        super("ReceiveGeofenceTransitionIntentService");
    }

    /**
     * Error codes are only logged; no transition is forwarded.
     */
    protected void onError(int code) {
        Log.alwaysError(this.getClass().getName(), "Error: " + code);
        Log.writeToLog(this.getClass().getName(), "AndroidGeofencingService >> onError with code " + code);
    }

    protected void onEnter(String[] closeFencesIds) {
        Log.alwaysWarn(this.getClass().getName(), "GeofenceTransition >> onEnter");
        Intent geofenceService = new Intent(this, AndroidGeofencingService.class);
        geofenceService.putExtra("event", "enter");

        // From Android O on, a service started through startForegroundService must call
        // startForeground soon after, as the platform requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(geofenceService);
        } else {
            this.startService(geofenceService);
        }
    }

    protected void onExit(String[] closeFencesIds) {
        Log.alwaysWarn(this.getClass().getName(), "GeofenceTransition >> onExit");
        Intent geofenceService = new Intent(this, AndroidGeofencingService.class);
        geofenceService.putExtra("event", "exit");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(geofenceService);
        } else {
            this.startService(geofenceService);
        }
    }

    /**
     * Handles incoming intents.
     *
     * @param intent sent by Location Services.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.writeToLog(this.getClass().getName(), "GeofenceTransition >> onHandleIntent");

        // fromIntent can return null for an intent without geofencing data, a case logged below.
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event != null) {
            if (event.hasError()) {
                this.onError(event.getErrorCode());
                return;
            }

            int transition = event.getGeofenceTransition();

            // Dwell is handled the same as enter; any other transition code is only logged.
            if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_DWELL || transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                String[] triggerFences = new String[event.getTriggeringGeofences().size()];
                for (int i = 0; i < event.getTriggeringGeofences().size(); i++) {
                    triggerFences[i] = event.getTriggeringGeofences().get(i).getRequestId();
                }

                if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                    this.onEnter(triggerFences);
                } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    this.onExit(triggerFences);
                }
            } else {
                Log.writeToLog(this.getClass().getName(), "GeofenceTransition >> onHandleIntent unsupported geofence type");
            }
        } else {
            Log.writeToLog(this.getClass().getName(), "GeofenceTransition >> onHandleIntent without event");
        }
    }
}
