/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIRoutingNodeRefPtrVector: a vector of VgIRoutingNodeRefPtr.
 */
package com.renlevex.libVisioMove;

public class VgIRoutingNodeRefPtrVector extends VgVector<VgIRoutingNodeRefPtr> {
    public VgIRoutingNodeRefPtrVector() {
    }
}
