/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgFloatInterpolationFunctorDescriptor: a float going from a start value to an end value.
 */
package com.renlevex.libVisioMove;

public class VgFloatInterpolationFunctorDescriptor extends VgFunctorDescriptor {
    float mStartValue;
    float mEndValue;
    float mStartTime;
    float mEndTime;

    VgFloatInterpolationFunctorDescriptor() {
    }

    public static VgFloatInterpolationFunctorDescriptorRefPtr create() {
        return new VgFloatInterpolationFunctorDescriptorRefPtr(new VgFloatInterpolationFunctorDescriptor());
    }

    @Override
    Float endFloat() {
        return mEndValue;
    }
}
