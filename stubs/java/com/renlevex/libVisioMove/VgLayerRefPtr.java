/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgLayerRefPtr: reference to a layer, with its members.
 */
package com.renlevex.libVisioMove;

public class VgLayerRefPtr extends VgRefPtr<VgLayer> {
    VgLayerRefPtr(VgLayer pLayer) {
        super(pLayer);
    }

    public VgLayerRefPtr(VgLayerRefPtr pOther) {
        super(pOther == null ? null : pOther.mPtr);
    }

    public static VgLayerRefPtr getNull() {
        return new VgLayerRefPtr((VgLayer) null);
    }

    public String getName() {
        return mPtr.getName();
    }

    public VgPosition getPosition() {
        return mPtr.getPosition();
    }

    public void setPosition(VgPosition pPosition) {
        mPtr.setPosition(pPosition);
    }

    public VgSRSConstRefPtr getSRS() {
        return mPtr.getSRS();
    }

    public boolean isVisible() {
        return mPtr.isVisible();
    }

    public void setVisible(boolean pVisible) {
        mPtr.setVisible(pVisible);
    }

    public void setHostedVisible(boolean pVisible) {
        mPtr.setHostedVisible(pVisible);
    }

    public float getLODFactor() {
        return mPtr.getLODFactor();
    }

    public void setLODFactor(float pFactor) {
        mPtr.setLODFactor(pFactor);
    }

    public void setLoadFactor(float pFactor) {
        mPtr.setLoadFactor(pFactor);
    }

    public VgValue getAnimationChannelValue(String pChannel) {
        return mPtr.getAnimationChannelValue(pChannel);
    }

    public VgAnimationRefPtr editAnimation(String pName) {
        return mPtr.editAnimation(pName);
    }

    public void setAnimation(String pName, VgAnimationRefPtr pAnimation) {
        mPtr.setAnimation(pName, pAnimation);
    }
}
