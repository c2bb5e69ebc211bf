/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIGeometry: a geometry of the scene (a map place, a point, a line). It is part of the scene, found by
 * queries and picked by taps, while it is attached to a layer.
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public abstract class VgIGeometry extends VgSpatial {
    String mID;
    VgLayer mLayer;
    final VgPosition mLocalPosition;
    int mZIndex;
    boolean mNotifyPOISelectedOnClick = true;
    final List<VgIGeometryCallback> mListeners = new ArrayList<>();

    VgIGeometry(VgEngine pEngine) {
        super(pEngine);
        mLocalPosition = new VgPosition(0, 0, 0, pEngine.getPositionToolbox().getSceneSRS());
    }

    /** The engine's class name, as queries name it. */
    abstract String className();

    /** Where the geometry stands (WGS84), for picking. */
    abstract VgPosition anchor();

    @Override
    public VgIGeometry asGeometry() {
        return this;
    }

    @Override
    void applyChannel(VgStringPair pChannel, VgFunctorDescriptor pFunctor) {
        if (VgAnimationChannels.getMscLocalPositionChannel().equals(pChannel)) {
            VgPosition lEnd = pFunctor.endPosition();
            if (lEnd != null) {
                setLocalPosition(lEnd);
            }
        }
    }

    public VgPosition getLocalPosition() {
        return new VgPosition(mLocalPosition);
    }

    public void setLocalPosition(VgPosition pPosition) {
        mLocalPosition.mXOrLongitude = pPosition.mXOrLongitude;
        mLocalPosition.mYOrLatitude = pPosition.mYOrLatitude;
        mLocalPosition.mZOrAltitude = pPosition.mZOrAltitude;
        mEngine.sceneChanged();
    }

    public void setLayer(VgLayerRefPtr pLayer) {
        mLayer = pLayer == null ? null : pLayer.mPtr;
        mEngine.attach(this, mLayer != null);
    }

    public VgLayerRefPtr getLayer() {
        return new VgLayerRefPtr(mLayer);
    }

    public void setZIndex(int pZIndex) {
        mZIndex = pZIndex;
        mEngine.sceneChanged();
    }

    public void addListener(VgIGeometryCallbackRefPtr pListener) {
        if (pListener.mPtr != null && !mListeners.contains(pListener.mPtr)) {
            mListeners.add(pListener.mPtr);
        }
    }

    public void removeListener(VgIGeometryCallbackRefPtr pListener) {
        mListeners.remove(pListener.mPtr);
    }

    public void setNotifyPOISelectedOnClick(boolean pNotify) {
        mNotifyPOISelectedOnClick = pNotify;
    }
}
