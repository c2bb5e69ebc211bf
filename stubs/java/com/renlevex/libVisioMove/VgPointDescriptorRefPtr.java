/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgPointDescriptorRefPtr: reference to a point descriptor, with its members.
 */
package com.renlevex.libVisioMove;

public class VgPointDescriptorRefPtr extends VgRefPtr<VgPointDescriptor> {
    VgPointDescriptorRefPtr(VgPointDescriptor pDescriptor) {
        super(pDescriptor);
    }

    public void setMID(String pID) {
        mPtr.mID = pID == null ? "" : pID;
    }

    public void setMPosition(VgPosition pPosition) {
        mPtr.mPosition = new VgPosition(pPosition);
    }

    public void setMAnchorPosition(VgAnchorMode pAnchor) {
        mPtr.mAnchorPosition = pAnchor;
    }

    public void setMAltitudeMode(VgAltitudeMode pMode) {
        mPtr.mAltitudeMode = pMode;
    }

    public void setMDrawOnTop(boolean pDrawOnTop) {
        mPtr.mDrawOnTop = pDrawOnTop;
    }

    public void setMZIndex(int pZIndex) {
        mPtr.mZIndex = pZIndex;
    }

    public void setMGeometryConstantSizeDistance(float pDistance) {
        mPtr.mGeometryConstantSizeDistance = pDistance;
    }

    public void setMScale(float pScale) {
        mPtr.mScale = pScale;
    }

    public void setMHeading(double pHeading) {
        mPtr.mHeading = pHeading;
    }

    public void setMVisibilityRampStartVisible(double pDistance) {
        mPtr.mVisibilityRamp[0] = (float) pDistance;
    }

    public void setMVisibilityRampFullyVisible(double pDistance) {
        mPtr.mVisibilityRamp[1] = (float) pDistance;
    }

    public void setMVisibilityRampStartInvisible(double pDistance) {
        mPtr.mVisibilityRamp[2] = (float) pDistance;
    }

    public void setMVisibilityRampFullyInvisible(double pDistance) {
        mPtr.mVisibilityRamp[3] = (float) pDistance;
    }

    public void setMHeadingOrientationType(VgOrientationType pType) {
        mPtr.mOrientationTypes[0] = pType;
    }

    public void setMPitchOrientationType(VgOrientationType pType) {
        mPtr.mOrientationTypes[1] = pType;
    }

    public void setMRollOrientationType(VgOrientationType pType) {
        mPtr.mOrientationTypes[2] = pType;
    }

    public VgMarkerDescriptorVector getMMarkerDescriptors() {
        return mPtr.mMarkerDescriptors;
    }
}
