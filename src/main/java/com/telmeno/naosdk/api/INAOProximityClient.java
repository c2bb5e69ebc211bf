package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.TBEACONSTATE;

public abstract class INAOProximityClient {
    public abstract void onProximityChange(TBEACONSTATE state, String zoneName);

    public abstract void onBeaconRange(int beaconRange, String zoneName);

    public abstract void onError(NAOERRORCODE errorCode, String message);
}
