/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgFloatInterpolationFunctorDescriptorRefPtr: reference to a float interpolation, with its members.
 */
package com.renlevex.libVisioMove;

public class VgFloatInterpolationFunctorDescriptorRefPtr extends VgRefPtr<VgFloatInterpolationFunctorDescriptor> {
    VgFloatInterpolationFunctorDescriptorRefPtr(VgFloatInterpolationFunctorDescriptor pFunctor) {
        super(pFunctor);
    }

    public void setMStartValue(float pValue) {
        mPtr.mStartValue = pValue;
    }

    public void setMEndValue(float pValue) {
        mPtr.mEndValue = pValue;
    }

    public void setMStartTime(float pSeconds) {
        mPtr.mStartTime = pSeconds;
    }

    public void setMEndTime(float pSeconds) {
        mPtr.mEndTime = pSeconds;
    }
}
