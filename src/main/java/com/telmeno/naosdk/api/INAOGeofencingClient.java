package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TALERTRULE;

public abstract class INAOGeofencingClient {
    public abstract void onFireNaoAlert(NaoAlert alert, TALERTRULE rule);

    public abstract void onError(NAOERRORCODE errorCode, String message);

    public abstract void onGeofenceStatusChange(TALERTRULE triggerEvent, int geofenceId, String geofenceName);
}
