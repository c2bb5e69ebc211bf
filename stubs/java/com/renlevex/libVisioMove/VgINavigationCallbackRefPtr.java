/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgINavigationCallbackRefPtr: reference to a navigation callback.
 */
package com.renlevex.libVisioMove;

public class VgINavigationCallbackRefPtr extends VgRefPtr<VgINavigationCallback> {
    public VgINavigationCallbackRefPtr(VgINavigationCallback pCallback) {
        super(pCallback);
    }
}
