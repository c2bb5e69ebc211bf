/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgPoint: a point of the scene showing markers (icons) at a position.
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgPoint extends VgIGeometry {
    final VgPosition mPosition;
    float mScale = 1.0f;
    float mLocalScale = 1.0f;
    float mGeometryConstantSizeDistance;
    boolean mDrawOnTop;
    VgSizePolicy mSizePolicy;
    VgAnchorMode mAnchorMode;
    VgAltitudeMode mAltitudeMode;
    double mHeading;
    final VgOrientation mOrientation = new VgOrientation();
    final float[] mVisibilityRamp = new float[4];
    VgOrientationType[] mOrientationTypes = new VgOrientationType[3];
    final List<VgMarker> mMarkers = new ArrayList<>();

    VgPoint(VgEngine pEngine, VgPointDescriptor pDescriptor) {
        super(pEngine);
        mID = pDescriptor.mID == null ? "" : pDescriptor.mID;
        mPosition = new VgPosition(pDescriptor.mPosition);
        mScale = pDescriptor.mScale;
        mGeometryConstantSizeDistance = pDescriptor.mGeometryConstantSizeDistance;
        mDrawOnTop = pDescriptor.mDrawOnTop;
        mAnchorMode = pDescriptor.mAnchorPosition;
        mAltitudeMode = pDescriptor.mAltitudeMode;
        mHeading = pDescriptor.mHeading;
        mOrientation.mAzimuth = (float) pDescriptor.mHeading;
        mZIndex = pDescriptor.mZIndex;
        System.arraycopy(pDescriptor.mVisibilityRamp, 0, mVisibilityRamp, 0, 4);
        mOrientationTypes = pDescriptor.mOrientationTypes.clone();
        for (VgMarkerDescriptorRefPtr iMarker : pDescriptor.mMarkerDescriptors.mItems) {
            if (iMarker.mPtr != null) {
                mMarkers.add(iMarker.mPtr.instantiate());
            }
        }
    }

    @Override
    String className() {
        return "Vg3DModule::VgPoint";
    }

    @Override
    VgPosition anchor() {
        return new VgPosition(mPosition);
    }

    @Override
    public VgPoint asPoint() {
        return this;
    }

    @Override
    void applyChannel(VgStringPair pChannel, VgFunctorDescriptor pFunctor) {
        VgPosition lEnd = pFunctor.endPosition();
        if (VgAnimationChannels.getMscPositionChannel().equals(pChannel) && lEnd != null) {
            setPosition(lEnd);
        } else if (VgAnimationChannels.getMscLocalScaleChannel().equals(pChannel) && lEnd != null) {
            mLocalScale = (float) lEnd.mXOrLongitude;
        } else {
            super.applyChannel(pChannel, pFunctor);
        }
    }

    public String getID() {
        return mID;
    }

    public VgMarkerRefPtr editMarker(long pIndex) {
        return new VgMarkerRefPtr(pIndex >= 0 && pIndex < mMarkers.size() ? mMarkers.get((int) pIndex) : null);
    }

    public void setDrawOnTop(boolean pDrawOnTop) {
        mDrawOnTop = pDrawOnTop;
    }

    public void setSizePolicy(VgSizePolicy pSizePolicy) {
        mSizePolicy = pSizePolicy;
    }

    public VgPosition getPosition() {
        return new VgPosition(mPosition);
    }

    public void setPosition(VgPosition pPosition) {
        mPosition.assign(pPosition);
        mEngine.sceneChanged();
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float pScale) {
        mScale = pScale;
        mEngine.sceneChanged();
    }

    public void setGeometryConstantSizeDistance(float pDistance) {
        mGeometryConstantSizeDistance = pDistance;
    }

    public void setOrientation(VgOrientation pOrientation) {
        mOrientation.assign(pOrientation);
        mEngine.sceneChanged();
    }
}
