/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIEngine: the engine, as the application hands it out.
 */
package com.renlevex.libVisioMove;

public class VgIEngine extends VgEngine {
    VgIEngine(VgSurfaceView pSurface) {
        super(pSurface);
    }
}
