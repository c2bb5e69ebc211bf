/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgMarkerDescriptorRefPtr: reference to a marker descriptor (made from an icon marker descriptor's).
 */
package com.renlevex.libVisioMove;

public class VgMarkerDescriptorRefPtr extends VgRefPtr<VgMarkerDescriptor> {
    public VgMarkerDescriptorRefPtr(VgIconMarkerDescriptorRefPtr pDescriptor) {
        super(pDescriptor == null ? null : pDescriptor.mPtr);
    }
}
