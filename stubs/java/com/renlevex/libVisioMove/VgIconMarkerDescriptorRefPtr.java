/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIconMarkerDescriptorRefPtr: reference to an icon marker descriptor, with its members.
 */
package com.renlevex.libVisioMove;

public class VgIconMarkerDescriptorRefPtr extends VgRefPtr<VgIconMarkerDescriptor> {
    VgIconMarkerDescriptorRefPtr(VgIconMarkerDescriptor pDescriptor) {
        super(pDescriptor);
    }

    public void setMIcon(VgITextureRefPtr pIcon) {
        mPtr.mIcon = pIcon == null ? null : pIcon.mPtr;
    }
}
