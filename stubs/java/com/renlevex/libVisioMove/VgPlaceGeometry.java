/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgPlaceGeometry: the geometry of a place of the loaded map (its outline on its layer).
 */
package com.renlevex.libVisioMove;

final class VgPlaceGeometry extends VgIGeometry {
    final VgMapData.Place mPlace;

    VgPlaceGeometry(VgEngine pEngine, VgMapData.Place pPlace) {
        super(pEngine);
        mPlace = pPlace;
        mID = pPlace.mID;
    }

    @Override
    String className() {
        return "Vg3DModule::VgPlace";
    }

    @Override
    VgPosition anchor() {
        return new VgPosition(mPlace.mCenter);
    }
}
