/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIEngineContext: the engine handed to post-draw callbacks.
 */
package com.renlevex.libVisioMove;

public class VgIEngineContext {
    final VgEngine mEngine;

    VgIEngineContext(VgEngine pEngine) {
        mEngine = pEngine;
    }
}
