/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgINavigationCallback: told when a navigation is computed (subclassed by the application).
 */
package com.renlevex.libVisioMove;

public class VgINavigationCallback {
    protected VgINavigationCallback() {
    }

    public boolean notifyNavigationComputed(VgNavigationRequestStatus pStatus, VgINavigationRefPtr pNavigation) {
        return false;
    }
}
