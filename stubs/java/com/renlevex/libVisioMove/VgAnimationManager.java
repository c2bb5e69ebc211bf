/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgAnimationManager: plays the camera's animation.
 */
package com.renlevex.libVisioMove;

public class VgAnimationManager {
    private final VgEngine mEngine;
    private VgAnimation mCameraAnimation;

    VgAnimationManager(VgEngine pEngine) {
        mEngine = pEngine;
    }

    public void setCameraAnimation(VgAnimationRefPtr pAnimation) {
        if (mCameraAnimation != null) {
            mCameraAnimation.mCamera = null;
        }
        mCameraAnimation = pAnimation == null ? null : pAnimation.mPtr;
        if (mCameraAnimation != null) {
            mCameraAnimation.mCamera = mEngine.editCamera();
        }
    }
}
