/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgSpatialRefPtr: reference to a spatial (a layer or a geometry), with its members.
 */
package com.renlevex.libVisioMove;

public class VgSpatialRefPtr extends VgRefPtr<VgSpatial> {
    VgSpatialRefPtr(VgSpatial pSpatial) {
        super(pSpatial);
    }

    public VgSpatialRefPtr(VgLayerRefPtr pLayer) {
        super(pLayer == null ? null : pLayer.mPtr);
    }

    public VgPoint asPoint() {
        return mPtr.asPoint();
    }

    public VgIGeometry asGeometry() {
        return mPtr.asGeometry();
    }

    public boolean isVisible() {
        return mPtr.isVisible();
    }

    public void setVisible(boolean pVisible) {
        mPtr.setVisible(pVisible);
    }

    public VgAnimationRefPtr editAnimation(String pName) {
        return mPtr.editAnimation(pName);
    }

    public void setAnimation(String pName, VgAnimationRefPtr pAnimation) {
        mPtr.setAnimation(pName, pAnimation);
    }
}
