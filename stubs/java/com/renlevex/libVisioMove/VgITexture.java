/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgITexture: a texture: an encoded image, or a uniform colour. Nothing is decoded or uploaded.
 */
package com.renlevex.libVisioMove;

public class VgITexture {
    final byte[] mImage;
    final VgColor mColor;

    VgITexture(byte[] pImage, VgColor pColor) {
        mImage = pImage;
        mColor = pColor;
    }
}
