/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIRoutingNode: a point routes start from or go to: a position (WGS84, at its layer's height) on a layer.
 */
package com.renlevex.libVisioMove;

public class VgIRoutingNode {
    final VgPosition mPosition;
    final String mLayer;

    VgIRoutingNode(VgPosition pPosition, String pLayer) {
        mPosition = new VgPosition(pPosition);
        mLayer = pLayer;
    }
}
