/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIEnginePostDrawCallbackRefPtr: reference to a post-draw callback.
 */
package com.renlevex.libVisioMove;

public class VgIEnginePostDrawCallbackRefPtr extends VgRefPtr<VgIEnginePostDrawCallback> {
    public VgIEnginePostDrawCallbackRefPtr(VgIEnginePostDrawCallback pCallback) {
        super(pCallback);
    }
}
