/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgApplication: the engine application a surface owns: the engine.
 */
package com.renlevex.libVisioMove;

public class VgApplication {
    final VgIEngine mEngine;

    VgApplication(VgSurfaceView pSurface) {
        mEngine = new VgIEngine(pSurface);
    }

    public VgEngine editEngine() {
        return mEngine;
    }
}
