/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgINavigationModule: computes the navigation (instructions) along a route.
 */
package com.renlevex.libVisioMove;

public class VgINavigationModule {
    private final VgEngine mEngine;

    VgINavigationModule(VgEngine pEngine) {
        mEngine = pEngine;
    }

    /** Computes the navigation of the request's route and tells the request's callback (now, on this thread). */
    public void computeNavigation(VgINavigationRequestParameters pParameters) {
        if (pParameters.mCallback == null) {
            return;
        }
        if (pParameters.mRoute == null || pParameters.mRoute.mLegs.isEmpty()) {
            pParameters.mCallback.notifyNavigationComputed(VgNavigationRequestStatus.eFailure, VgINavigationRefPtr.getNull());
            return;
        }
        VgINavigation lNavigation = new VgINavigation(mEngine, pParameters);
        pParameters.mCallback.notifyNavigationComputed(VgNavigationRequestStatus.eSuccess, new VgINavigationRefPtr(lNavigation));
    }
}
