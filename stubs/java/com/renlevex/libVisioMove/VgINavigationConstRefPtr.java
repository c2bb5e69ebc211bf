/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgINavigationConstRefPtr: reference to a navigation, as listeners are given it.
 */
package com.renlevex.libVisioMove;

public class VgINavigationConstRefPtr extends VgRefPtr<VgINavigation> {
    VgINavigationConstRefPtr(VgINavigation pNavigation) {
        super(pNavigation);
    }
}
