/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIPlaceListenerRefPtr: reference to a place listener.
 */
package com.renlevex.libVisioMove;

public class VgIPlaceListenerRefPtr extends VgRefPtr<VgIPlaceListener> {
    public VgIPlaceListenerRefPtr(VgIPlaceListener pListener) {
        super(pListener);
    }
}
