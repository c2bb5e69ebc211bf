/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIRoutingNodeRefPtr: reference to a routing node.
 */
package com.renlevex.libVisioMove;

public class VgIRoutingNodeRefPtr extends VgRefPtr<VgIRoutingNode> {
    VgIRoutingNodeRefPtr(VgIRoutingNode pNode) {
        super(pNode);
    }
}
