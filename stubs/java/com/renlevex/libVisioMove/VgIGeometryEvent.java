/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIGeometryEvent: a tap on a geometry, where it hit the map.
 */
package com.renlevex.libVisioMove;

public class VgIGeometryEvent {
    final VgIGeometry mGeometry;
    final VgPosition mPosition;

    VgIGeometryEvent(VgIGeometry pGeometry, VgPosition pPosition) {
        mGeometry = pGeometry;
        mPosition = pPosition;
    }
}
