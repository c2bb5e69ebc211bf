/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * Common part of the engine's reference-counted smart pointers (XRefPtr around an engine object X):
 * get/set/isValid; a copy shares the pointee. Garbage collection stands in for the reference count.
 */
package com.renlevex.libVisioMove;

abstract class VgRefPtr<T> {
    T mPtr;

    VgRefPtr(T pPtr) {
        mPtr = pPtr;
    }

    public T get() {
        return mPtr;
    }

    public void set(T pPtr) {
        mPtr = pPtr;
    }

    public boolean isValid() {
        return mPtr != null;
    }
}
