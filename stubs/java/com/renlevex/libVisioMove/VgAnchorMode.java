/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgAnchorMode: the point of a marker placed at its position.
 */
package com.renlevex.libVisioMove;

public enum VgAnchorMode {
    eVgTopLeft,
    eVgTopCenter,
    eVgTopRight,
    eVgCenterLeft,
    eVgCenter,
    eVgCenterRight,
    eVgBottomLeft,
    eVgBottomCenter,
    eVgBottomRight
}
