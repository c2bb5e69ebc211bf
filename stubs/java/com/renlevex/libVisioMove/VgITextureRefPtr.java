/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgITextureRefPtr: reference to a texture.
 */
package com.renlevex.libVisioMove;

public class VgITextureRefPtr extends VgRefPtr<VgITexture> {
    VgITextureRefPtr(VgITexture pTexture) {
        super(pTexture);
    }

    public static VgITextureRefPtr getNull() {
        return new VgITextureRefPtr(null);
    }
}
