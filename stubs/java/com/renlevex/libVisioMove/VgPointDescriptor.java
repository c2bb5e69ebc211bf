/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgPointDescriptor: what a point is made from (VgInstanceFactory.instantiate).
 */
package com.renlevex.libVisioMove;

public class VgPointDescriptor {
    String mID = "";
    VgPosition mPosition = new VgPosition();
    VgAnchorMode mAnchorPosition = VgAnchorMode.eVgCenter;
    VgAltitudeMode mAltitudeMode = VgAltitudeMode.eRelative;
    boolean mDrawOnTop;
    int mZIndex;
    float mGeometryConstantSizeDistance;
    float mScale = 1.0f;
    double mHeading;
    final float[] mVisibilityRamp = new float[4];
    final VgOrientationType[] mOrientationTypes = {VgOrientationType.eVgOrientationCameraFacing,
            VgOrientationType.eVgOrientationCameraFacing, VgOrientationType.eVgOrientationCameraFacing};
    final VgMarkerDescriptorVector mMarkerDescriptors = new VgMarkerDescriptorVector();

    VgPointDescriptor() {
    }

    public static VgPointDescriptorRefPtr create() {
        return new VgPointDescriptorRefPtr(new VgPointDescriptor());
    }
}
