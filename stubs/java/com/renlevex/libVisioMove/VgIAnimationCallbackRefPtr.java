/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIAnimationCallbackRefPtr: reference to an animation callback.
 */
package com.renlevex.libVisioMove;

public class VgIAnimationCallbackRefPtr extends VgRefPtr<VgIAnimationCallback> {
    public VgIAnimationCallbackRefPtr(VgIAnimationCallback pCallback) {
        super(pCallback);
    }

    public static VgIAnimationCallbackRefPtr getNull() {
        return new VgIAnimationCallbackRefPtr(null);
    }
}
