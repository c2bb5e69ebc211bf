/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgAnimationDescriptor: what an animation is made from: duration (s), loop mode, end callback, functors per channel.
 */
package com.renlevex.libVisioMove;

public class VgAnimationDescriptor {
    float mDuration;
    long mLoopMode = VgLoopModes.getMscNoLoop();
    VgIAnimationCallback mCallback;
    final VgFunctorDescriptorMap mFunctorDescriptors = new VgFunctorDescriptorMap();

    VgAnimationDescriptor() {
    }

    public static VgAnimationDescriptorRefPtr create() {
        return new VgAnimationDescriptorRefPtr(new VgAnimationDescriptor());
    }
}
