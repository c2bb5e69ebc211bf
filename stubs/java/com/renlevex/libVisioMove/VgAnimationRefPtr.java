/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgAnimationRefPtr: reference to an animation, with its members.
 */
package com.renlevex.libVisioMove;

public class VgAnimationRefPtr extends VgRefPtr<VgAnimation> {
    VgAnimationRefPtr(VgAnimation pAnimation) {
        super(pAnimation);
    }

    public VgAnimationRefPtr(VgAnimationRefPtr pOther) {
        super(pOther == null ? null : pOther.mPtr);
    }

    public static VgAnimationRefPtr getNull() {
        return new VgAnimationRefPtr((VgAnimation) null);
    }

    public void start() {
        mPtr.start();
    }

    public void stop() {
        mPtr.stop();
    }

    public boolean isPlaying() {
        return mPtr.isPlaying();
    }
}
