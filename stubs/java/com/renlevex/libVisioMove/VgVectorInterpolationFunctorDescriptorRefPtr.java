/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgVectorInterpolationFunctorDescriptorRefPtr: reference to a vector interpolation, with its members.
 */
package com.renlevex.libVisioMove;

public class VgVectorInterpolationFunctorDescriptorRefPtr extends VgRefPtr<VgVectorInterpolationFunctorDescriptor> {
    VgVectorInterpolationFunctorDescriptorRefPtr(VgVectorInterpolationFunctorDescriptor pFunctor) {
        super(pFunctor);
    }

    public void setMStartPosition(VgPosition pPosition) {
        mPtr.mStartPosition = new VgPosition(pPosition);
    }

    public void setMEndPosition(VgPosition pPosition) {
        mPtr.mEndPosition = new VgPosition(pPosition);
    }

    public void setMStartTime(float pSeconds) {
        mPtr.mStartTime = pSeconds;
    }

    public void setMEndTime(float pSeconds) {
        mPtr.mEndTime = pSeconds;
    }

    public void setMCubic(boolean pCubic) {
        mPtr.mCubic = pCubic;
    }
}
