/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgLoopModes: an animation's loop modes.
 */
package com.renlevex.libVisioMove;

public class VgLoopModes {
    public static long getMscNoLoop() {
        return 0L;
    }
}
