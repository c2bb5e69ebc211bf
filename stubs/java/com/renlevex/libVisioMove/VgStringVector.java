/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgStringVector: a vector of String.
 */
package com.renlevex.libVisioMove;

public class VgStringVector extends VgVector<String> {
    public VgStringVector() {
    }
}
