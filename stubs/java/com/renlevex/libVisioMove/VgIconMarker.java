/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIconMarker: a marker showing an icon texture, tinted by a colour (white: none) and scaled.
 */
package com.renlevex.libVisioMove;

public class VgIconMarker extends VgMarker {
    VgITexture mIcon;
    VgColor mColor = new VgColor(1, 1, 1);
    float mScale = 1.0f;

    VgIconMarker() {
    }

    @Override
    public VgIconMarker asIconMarker() {
        return this;
    }

    public void setIcon(VgITextureRefPtr pIcon) {
        mIcon = pIcon == null ? null : pIcon.mPtr;
    }

    public void setColor(VgColor pColor) {
        mColor = pColor;
    }

    public void setScale(float pScale) {
        mScale = pScale;
    }
}
