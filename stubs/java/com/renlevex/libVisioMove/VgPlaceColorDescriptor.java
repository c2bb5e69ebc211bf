/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgPlaceColorDescriptor: the colours a surface place is drawn with (top and bottom).
 */
package com.renlevex.libVisioMove;

public class VgPlaceColorDescriptor {
    VgColor mTopColor;
    VgColor mBottomColor;

    public VgPlaceColorDescriptor() {
    }

    public void setMTopColor(VgColor pColor) {
        mTopColor = pColor;
    }

    public void setMBottomColor(VgColor pColor) {
        mBottomColor = pColor;
    }
}
