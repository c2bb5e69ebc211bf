/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgPositionVector: a vector of VgPosition.
 */
package com.renlevex.libVisioMove;

public class VgPositionVector extends VgVector<VgPosition> {
    public VgPositionVector() {
    }
}
