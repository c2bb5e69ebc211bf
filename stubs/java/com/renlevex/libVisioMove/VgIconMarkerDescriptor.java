/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIconMarkerDescriptor: what an icon marker is made from.
 */
package com.renlevex.libVisioMove;

public class VgIconMarkerDescriptor extends VgMarkerDescriptor {
    VgITexture mIcon;
    float mScale = 1.0f;

    VgIconMarkerDescriptor() {
    }

    public static VgIconMarkerDescriptorRefPtr create() {
        return new VgIconMarkerDescriptorRefPtr(new VgIconMarkerDescriptor());
    }

    @Override
    VgMarker instantiate() {
        VgIconMarker lMarker = new VgIconMarker();
        lMarker.mIcon = mIcon;
        lMarker.mScale = mScale;
        return lMarker;
    }
}
