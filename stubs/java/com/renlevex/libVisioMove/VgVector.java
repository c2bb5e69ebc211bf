/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgVector: common part of the engine's vectors (get returns the live element; out of range throws).
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;

abstract class VgVector<T> {
    final ArrayList<T> mItems = new ArrayList<>();

    public int size() {
        return mItems.size();
    }

    public T get(int i) {
        return mItems.get(i);
    }

    public void add(T pItem) {
        mItems.add(pItem);
    }

    public void clear() {
        mItems.clear();
    }
}
