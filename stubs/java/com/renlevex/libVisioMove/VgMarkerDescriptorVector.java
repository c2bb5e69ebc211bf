/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgMarkerDescriptorVector: a vector of VgMarkerDescriptorRefPtr.
 */
package com.renlevex.libVisioMove;

public class VgMarkerDescriptorVector extends VgVector<VgMarkerDescriptorRefPtr> {
    public VgMarkerDescriptorVector() {
    }
}
