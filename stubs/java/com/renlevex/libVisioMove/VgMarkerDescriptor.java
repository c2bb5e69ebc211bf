/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgMarkerDescriptor: what a point's marker is made from.
 */
package com.renlevex.libVisioMove;

public abstract class VgMarkerDescriptor {
    abstract VgMarker instantiate();
}
