/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIGeometryCallback: told by the engine when its geometry is tapped (subclassed by the application).
 */
package com.renlevex.libVisioMove;

public class VgIGeometryCallback {
    protected VgIGeometryCallback() {
    }

    public void handleGeometryEvent(VgIGeometryEvent pEvent) {
    }
}
