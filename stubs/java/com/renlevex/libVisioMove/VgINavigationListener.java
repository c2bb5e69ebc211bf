/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgINavigationListener: told of the followed position and of instruction changes (subclassed by the application).
 */
package com.renlevex.libVisioMove;

public class VgINavigationListener {
    protected VgINavigationListener() {
    }

    public void notifyPositionUpdated(VgINavigationConstRefPtr pNavigation, VgPosition pPosition, double pTime) {
    }

    public void notifyNewInstruction(VgINavigationConstRefPtr pNavigation, long pIndex) {
    }
}
