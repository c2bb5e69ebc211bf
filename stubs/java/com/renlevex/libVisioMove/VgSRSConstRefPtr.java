/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgSRSConstRefPtr: a reference to a spatial reference system; the null one means WGS84.
 */
package com.renlevex.libVisioMove;

public class VgSRSConstRefPtr extends VgRefPtr<VgSRS> {
    VgSRSConstRefPtr(VgSRS pSRS) {
        super(pSRS);
    }

    public static VgSRSConstRefPtr getNull() {
        return new VgSRSConstRefPtr(null);
    }
}
