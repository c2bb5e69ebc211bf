/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgAnimationDescriptorRefPtr: reference to an animation descriptor, with its members.
 */
package com.renlevex.libVisioMove;

public class VgAnimationDescriptorRefPtr extends VgRefPtr<VgAnimationDescriptor> {
    VgAnimationDescriptorRefPtr(VgAnimationDescriptor pDescriptor) {
        super(pDescriptor);
    }

    public void setMDuration(float pSeconds) {
        mPtr.mDuration = pSeconds;
    }

    public void setMLoopMode(long pLoopMode) {
        mPtr.mLoopMode = pLoopMode;
    }

    public void setMCallback(VgIAnimationCallbackRefPtr pCallback) {
        mPtr.mCallback = pCallback == null ? null : pCallback.mPtr;
    }

    public VgFunctorDescriptorMap getMFunctorDescriptors() {
        return mPtr.mFunctorDescriptors;
    }
}
