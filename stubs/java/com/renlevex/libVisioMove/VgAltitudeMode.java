/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgAltitudeMode: how a point's altitude is taken.
 */
package com.renlevex.libVisioMove;

public enum VgAltitudeMode {
    eAbsolute,
    eRelative
}
