package com.telmeno.naosdk.api.external;

public interface NAOBeaconProximityListener extends NAOErrorListener {
    /**
     * Called when the proximity state of a beacon changes.
     */
    void onProximityChange(TBEACONSTATE state, String zone);

    /**
     * Called when a beacon is ranged.
     */
    void onBeaconRange(int beaconId, String zone);
}
