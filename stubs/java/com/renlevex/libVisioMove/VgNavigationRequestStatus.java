/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgNavigationRequestStatus: the outcome of a navigation request.
 */
package com.renlevex.libVisioMove;

public enum VgNavigationRequestStatus {
    eSuccess,
    eFailure
}
