/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgSpatialList: a vector of VgSpatialRefPtr.
 */
package com.renlevex.libVisioMove;

public class VgSpatialList extends VgVector<VgSpatialRefPtr> {
    public VgSpatialList() {
    }
}
