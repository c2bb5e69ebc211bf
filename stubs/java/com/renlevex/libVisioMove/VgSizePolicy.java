/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgSizePolicy: how a point's markers are sized.
 */
package com.renlevex.libVisioMove;

public enum VgSizePolicy {
    eVgSizePolicyFitRectangle
}
