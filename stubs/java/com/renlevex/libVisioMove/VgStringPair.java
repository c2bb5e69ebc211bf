/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgStringPair: a pair of strings (animation channel keys: target name, channel name).
 */
package com.renlevex.libVisioMove;

import java.util.Objects;

public class VgStringPair {
    final String mFirst;
    final String mSecond;

    public VgStringPair(String pFirst, String pSecond) {
        mFirst = pFirst;
        mSecond = pSecond;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VgStringPair && Objects.equals(mFirst, ((VgStringPair) o).mFirst)
                && Objects.equals(mSecond, ((VgStringPair) o).mSecond);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mFirst, mSecond);
    }
}
