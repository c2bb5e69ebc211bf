/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIDatabaseDatasetDescriptor: the selected dataset: its WGS84 bounds.
 */
package com.renlevex.libVisioMove;

public class VgIDatabaseDatasetDescriptor {
    final String mName;
    final VgPosition mMinimum;
    final VgPosition mMaximum;

    VgIDatabaseDatasetDescriptor(String pName, VgPosition pMinimum, VgPosition pMaximum) {
        mName = pName;
        mMinimum = new VgPosition(pMinimum);
        mMaximum = new VgPosition(pMaximum);
    }

    public VgPosition getMMinimum() {
        return mMinimum;
    }

    public VgPosition getMMaximum() {
        return mMaximum;
    }
}
