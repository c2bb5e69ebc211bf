/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgMarkerRefPtr: reference to a point's marker.
 */
package com.renlevex.libVisioMove;

public class VgMarkerRefPtr extends VgRefPtr<VgMarker> {
    VgMarkerRefPtr(VgMarker pMarker) {
        super(pMarker);
    }

    public VgIconMarker asIconMarker() {
        return mPtr == null ? null : mPtr.asIconMarker();
    }
}
