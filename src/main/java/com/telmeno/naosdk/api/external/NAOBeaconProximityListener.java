package com.telmeno.naosdk.api.external;

public interface NAOBeaconProximityListener extends NAOErrorListener {
    /**
     * Called when the proximity state of a zone's beacons changes.
     */
    void onProximityChange(TBEACONSTATE state, String zone);

    /**
     * Called with the range (metres) of the zone's nearest beacon heard.
     */
    void onBeaconRange(int range, String zone);
}
