/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgNearPlace: a place near a navigation instruction's end.
 */
package com.renlevex.libVisioMove;

public class VgNearPlace {
    final String mID;
    final double mDistance;

    VgNearPlace(String pID, double pDistance) {
        mID = pID;
        mDistance = pDistance;
    }

    public String getMID() {
        return mID;
    }
}
