/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIAnimationCallback: told by the engine when an animation ends (subclassed by the application).
 */
package com.renlevex.libVisioMove;

public class VgIAnimationCallback {
    protected VgIAnimationCallback() {
    }

    public void onFinish(VgAnimationRefPtr pAnimation) {
    }
}
