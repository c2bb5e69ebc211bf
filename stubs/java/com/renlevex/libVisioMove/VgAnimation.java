/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgAnimation: an animation of spatials' (or the camera's) channels. Started, it plays for its duration on the
 * engine's GL thread; at the end its targets take the end values and its callback's onFinish is called.
 * Intermediate values are not computed (nothing is drawn).
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

public class VgAnimation {
    final VgEngine mEngine;
    final VgAnimationDescriptor mDescriptor;
    final List<VgSpatial> mTargets = new ArrayList<>();
    VgICamera mCamera;
    boolean mPlaying;
    private ScheduledFuture<?> mEnd;

    VgAnimation(VgEngine pEngine, VgAnimationDescriptor pDescriptor) {
        mEngine = pEngine;
        mDescriptor = pDescriptor;
    }

    public void start() {
        stop();
        mPlaying = true;
        mEnd = mEngine.runLater(this::finish, (long) (Math.max(0f, mDescriptor.mDuration) * 1000));
    }

    public void stop() {
        if (mEnd != null) {
            mEnd.cancel(false);
            mEnd = null;
        }
        mPlaying = false;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    private void finish() {
        if (!mPlaying) {
            return;
        }
        mPlaying = false;
        mEnd = null;
        for (VgSpatial iTarget : new ArrayList<>(mTargets)) {
            for (java.util.Map.Entry<VgStringPair, VgFunctorDescriptor> iFunctor : mDescriptor.mFunctorDescriptors.mItems.entrySet()) {
                iTarget.applyChannel(iFunctor.getKey(), iFunctor.getValue());
            }
        }
        if (mCamera != null) {
            for (java.util.Map.Entry<VgStringPair, VgFunctorDescriptor> iFunctor : mDescriptor.mFunctorDescriptors.mItems.entrySet()) {
                mCamera.applyChannel(iFunctor.getKey(), iFunctor.getValue());
            }
        }
        mEngine.sceneChanged();
        if (mDescriptor.mCallback != null) {
            mDescriptor.mCallback.onFinish(new VgAnimationRefPtr(this));
        }
    }
}
