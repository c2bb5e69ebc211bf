/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgNearPlaceVector: a vector of VgNearPlace.
 */
package com.renlevex.libVisioMove;

public class VgNearPlaceVector extends VgVector<VgNearPlace> {
    public VgNearPlaceVector() {
    }
}
