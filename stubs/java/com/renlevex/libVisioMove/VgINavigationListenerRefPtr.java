/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgINavigationListenerRefPtr: reference to a navigation listener.
 */
package com.renlevex.libVisioMove;

public class VgINavigationListenerRefPtr extends VgRefPtr<VgINavigationListener> {
    public VgINavigationListenerRefPtr(VgINavigationListener pListener) {
        super(pListener);
    }
}
