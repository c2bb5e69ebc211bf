/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgNavigationAlgorithm: the algorithm that makes navigation instructions.
 */
package com.renlevex.libVisioMove;

public enum VgNavigationAlgorithm {
    eNavigationAlgorithmAuto
}
