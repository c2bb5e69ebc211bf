/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgPointRefPtr: reference to a point, with its members.
 */
package com.renlevex.libVisioMove;

public class VgPointRefPtr extends VgRefPtr<VgPoint> {
    public VgPointRefPtr(VgPoint pPoint) {
        super(pPoint);
    }

    public VgMarkerRefPtr editMarker(long pIndex) {
        return mPtr.editMarker(pIndex);
    }

    public VgLayerRefPtr getLayer() {
        return mPtr.getLayer();
    }

    public void setLayer(VgLayerRefPtr pLayer) {
        mPtr.setLayer(pLayer);
    }

    public VgPosition getPosition() {
        return mPtr.getPosition();
    }

    public void setPosition(VgPosition pPosition) {
        mPtr.setPosition(pPosition);
    }

    public float getScale() {
        return mPtr.getScale();
    }

    public void setScale(float pScale) {
        mPtr.setScale(pScale);
    }

    public void setGeometryConstantSizeDistance(float pDistance) {
        mPtr.setGeometryConstantSizeDistance(pDistance);
    }

    public void setOrientation(VgOrientation pOrientation) {
        mPtr.setOrientation(pOrientation);
    }

    public void setZIndex(int pZIndex) {
        mPtr.setZIndex(pZIndex);
    }

    public void addListener(VgIGeometryCallbackRefPtr pListener) {
        mPtr.addListener(pListener);
    }

    public void removeListener(VgIGeometryCallbackRefPtr pListener) {
        mPtr.removeListener(pListener);
    }

    public void setNotifyPOISelectedOnClick(boolean pNotify) {
        mPtr.setNotifyPOISelectedOnClick(pNotify);
    }

    public VgAnimationRefPtr editAnimation(String pName) {
        return mPtr.editAnimation(pName);
    }

    public void setAnimation(String pName, VgAnimationRefPtr pAnimation) {
        mPtr.setAnimation(pName, pAnimation);
    }
}
