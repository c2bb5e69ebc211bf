/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgPlaceIconDescriptor: the icon a place is shown with (none: no icon).
 */
package com.renlevex.libVisioMove;

public class VgPlaceIconDescriptor {
    VgITexture mIcon;

    public VgPlaceIconDescriptor() {
    }

    public void setMIcon(VgITextureRefPtr pIcon) {
        mIcon = pIcon == null ? null : pIcon.mPtr;
    }
}
