/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIRouteRefPtr: reference to a route, with its members.
 */
package com.renlevex.libVisioMove;

public class VgIRouteRefPtr extends VgRefPtr<VgIRoute> {
    VgIRouteRefPtr(VgIRoute pRoute) {
        super(pRoute);
    }

    public VgIRouteRefPtr(VgIRouteRefPtr pOther) {
        super(pOther == null ? null : pOther.mPtr);
    }

    public static VgIRouteRefPtr getNull() {
        return new VgIRouteRefPtr((VgIRoute) null);
    }

    /** Metres. */
    public double getLength() {
        return mPtr.mLength;
    }

    /** Seconds. */
    public double getDuration() {
        return mPtr.mDuration;
    }

    /** The destinations, as indices into the request's, in the order the route visits them. */
    public VgIntVector getDestinationIndices() {
        VgIntVector lIndices = new VgIntVector();
        for (Integer iIndex : mPtr.mDestinationIndices) {
            lIndices.add(iIndex);
        }
        return lIndices;
    }
}
