/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIGeometryCallbackRefPtr: reference to a geometry callback.
 */
package com.renlevex.libVisioMove;

public class VgIGeometryCallbackRefPtr extends VgRefPtr<VgIGeometryCallback> {
    public VgIGeometryCallbackRefPtr(VgIGeometryCallback pCallback) {
        super(pCallback);
    }

    public static VgIGeometryCallbackRefPtr getNull() {
        return new VgIGeometryCallbackRefPtr(null);
    }
}
