/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgValue: a value read from an animation channel.
 */
package com.renlevex.libVisioMove;

public class VgValue {
    private final Float mFloat;

    VgValue(Float pFloat) {
        mFloat = pFloat;
    }

    public boolean getFloat(float[] pValue) {
        if (mFloat == null) {
            return false;
        }
        pValue[0] = mFloat;
        return true;
    }
}
