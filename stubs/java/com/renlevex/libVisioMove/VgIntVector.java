/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIntVector: a vector of Integer.
 */
package com.renlevex.libVisioMove;

public class VgIntVector extends VgVector<Integer> {
    public VgIntVector() {
    }
}
