/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgLineRefPtr: reference to a line, with its members.
 */
package com.renlevex.libVisioMove;

public class VgLineRefPtr extends VgRefPtr<VgLine> {
    VgLineRefPtr(VgLine pLine) {
        super(pLine);
    }

    public void setLayer(VgLayerRefPtr pLayer) {
        mPtr.setLayer(pLayer);
    }

    public boolean setTexture(VgITextureRefPtr pTexture) {
        return mPtr.setTexture(pTexture);
    }

    public void setTextureAnimationSpeed(float pSpeed) {
        mPtr.setTextureAnimationSpeed(pSpeed);
    }

    public void setZIndex(int pZIndex) {
        mPtr.setZIndex(pZIndex);
    }
}
