/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgITextureManager: makes textures from image bytes or a colour.
 */
package com.renlevex.libVisioMove;

public class VgITextureManager {
    VgITextureManager() {
    }

    /** A texture from an encoded image; invalid when there are no bytes. */
    public VgITextureRefPtr createTexture(VgBinaryBufferConstRefPtr pImage) {
        if (pImage == null || pImage.mPtr == null || pImage.mPtr.mData == null || pImage.mPtr.mData.length == 0) {
            return VgITextureRefPtr.getNull();
        }
        return new VgITextureRefPtr(new VgITexture(pImage.mPtr.mData, null));
    }

    public VgITextureRefPtr createTextureWithUniformColor(VgColor pColor) {
        return new VgITextureRefPtr(new VgITexture(null, pColor));
    }
}
