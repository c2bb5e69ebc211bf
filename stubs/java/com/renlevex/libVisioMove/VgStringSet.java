/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgStringSet: a set of strings.
 */
package com.renlevex.libVisioMove;

import java.util.LinkedHashSet;

public class VgStringSet {
    final LinkedHashSet<String> mItems = new LinkedHashSet<>();

    public void insert(String pValue) {
        mItems.add(pValue);
    }
}
