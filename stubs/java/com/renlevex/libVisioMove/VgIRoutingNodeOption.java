/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIRoutingNodeOption: where a routing node may be placed.
 */
package com.renlevex.libVisioMove;

public enum VgIRoutingNodeOption {
    eRoutingNodeOptionsAnyNode,
    eRoutingNodeOptionsOnEdge
}
