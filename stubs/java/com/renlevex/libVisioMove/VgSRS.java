/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgSRS: a spatial reference system: WGS84, or the scene's local metric frame around its origin.
 */
package com.renlevex.libVisioMove;

final class VgSRS {
    static final VgSRS WGS84 = new VgSRS(false, 0, 0);

    final boolean mScene;
    final double mOriginLongitude;
    final double mOriginLatitude;

    VgSRS(boolean pScene, double pOriginLongitude, double pOriginLatitude) {
        mScene = pScene;
        mOriginLongitude = pOriginLongitude;
        mOriginLatitude = pOriginLatitude;
    }
}
