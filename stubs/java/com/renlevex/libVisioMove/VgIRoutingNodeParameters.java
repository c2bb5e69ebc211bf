/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIRoutingNodeParameters: where to look for a routing node: its layer, and how it may be placed.
 */
package com.renlevex.libVisioMove;

public class VgIRoutingNodeParameters {
    String mLayerName;
    VgIRoutingNodeOption mOption = VgIRoutingNodeOption.eRoutingNodeOptionsAnyNode;

    public VgIRoutingNodeParameters() {
    }

    public void setMLayerName(String pLayerName) {
        mLayerName = pLayerName;
    }

    public void setMOption(VgIRoutingNodeOption pOption) {
        mOption = pOption;
    }
}
