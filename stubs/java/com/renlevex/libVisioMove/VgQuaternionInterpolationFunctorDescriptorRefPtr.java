/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgQuaternionInterpolationFunctorDescriptorRefPtr: reference to an orientation interpolation, with its members.
 */
package com.renlevex.libVisioMove;

public class VgQuaternionInterpolationFunctorDescriptorRefPtr extends VgRefPtr<VgQuaternionInterpolationFunctorDescriptor> {
    VgQuaternionInterpolationFunctorDescriptorRefPtr(VgQuaternionInterpolationFunctorDescriptor pFunctor) {
        super(pFunctor);
    }

    public VgOrientation getMStartOrientation() {
        return mPtr.mStartOrientation;
    }

    public VgOrientation getMEndOrientation() {
        return mPtr.mEndOrientation;
    }

    public void setMCubic(boolean pCubic) {
        mPtr.mCubic = pCubic;
    }
}
