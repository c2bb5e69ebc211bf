/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgVectorInterpolationFunctorDescriptor: a position (or vector) going from a start to an end.
 */
package com.renlevex.libVisioMove;

public class VgVectorInterpolationFunctorDescriptor extends VgFunctorDescriptor {
    VgPosition mStartPosition = new VgPosition();
    VgPosition mEndPosition = new VgPosition();
    float mStartTime;
    float mEndTime;
    boolean mCubic;

    VgVectorInterpolationFunctorDescriptor() {
    }

    public static VgVectorInterpolationFunctorDescriptorRefPtr create() {
        return new VgVectorInterpolationFunctorDescriptorRefPtr(new VgVectorInterpolationFunctorDescriptor());
    }

    @Override
    VgPosition endPosition() {
        return new VgPosition(mEndPosition);
    }
}
