/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIEnginePostDrawCallback: called by the engine after each frame it draws (subclassed by the application).
 */
package com.renlevex.libVisioMove;

public class VgIEnginePostDrawCallback {
    protected VgIEnginePostDrawCallback() {
    }

    public void postDraw(VgIEngineContext pContext) {
    }
}
