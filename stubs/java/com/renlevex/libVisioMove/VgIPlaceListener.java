/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIPlaceListener: told by the map module when a place is tapped (subclassed by the application).
 */
package com.renlevex.libVisioMove;

public class VgIPlaceListener {
    protected VgIPlaceListener() {
    }

    public void notifyPlaceSelected(VgIApplication pApplication, String pID, VgPosition pPosition) {
    }

    public void notifyMapDatabaseLoaded(VgIApplication pApplication) {
    }
}
