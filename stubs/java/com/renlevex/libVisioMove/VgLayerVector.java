/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgLayerVector: a vector of VgLayerRefPtr.
 */
package com.renlevex.libVisioMove;

public class VgLayerVector extends VgVector<VgLayerRefPtr> {
    public VgLayerVector() {
    }
}
