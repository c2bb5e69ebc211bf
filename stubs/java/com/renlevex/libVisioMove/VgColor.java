/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgColor: an RGBA colour, floats in 0..1.
 */
package com.renlevex.libVisioMove;

public class VgColor {
    final float mRed;
    final float mGreen;
    final float mBlue;
    final float mAlpha;

    public VgColor(float pRed, float pGreen, float pBlue) {
        this(pRed, pGreen, pBlue, 1.0f);
    }

    public VgColor(float pRed, float pGreen, float pBlue, float pAlpha) {
        mRed = pRed;
        mGreen = pGreen;
        mBlue = pBlue;
        mAlpha = pAlpha;
    }
}
