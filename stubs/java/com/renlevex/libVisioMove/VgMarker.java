/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgMarker: a marker shown by a point.
 */
package com.renlevex.libVisioMove;

public abstract class VgMarker {
    public VgIconMarker asIconMarker() {
        return null;
    }
}
