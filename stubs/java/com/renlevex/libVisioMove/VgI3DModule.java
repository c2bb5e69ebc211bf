/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgI3DModule: the engine's 3D module.
 */
package com.renlevex.libVisioMove;

public class VgI3DModule {
    VgI3DModule() {
    }
}
