/*
 * Wraps a route request together with a native route reference and a RouteResult built from the
 * request's destinations and the route's duration and length. The dispose method releases the
 * route reference.
 */
package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;

/**
 * Signal carrying a route request together with its computed route and result.
 */
@Signal(name = "RouteRequest")
public class VMERouteRequestSignal extends AbstractSignal {
    public VMEComputeRouteInterface.RouteRequest mRouteRequest;
    public VMEComputeRouteInterface.RouteResult mRouteResult;
    public VgIRouteRefPtr mVgRoute = VgIRouteRefPtr.getNull();

    public VMERouteRequestSignal(VMEComputeRouteInterface.RouteRequest routeRequest, VgIRouteRefPtr routePtr) {
        mRouteRequest = routeRequest;
        mVgRoute.set(routePtr.get());
        // The route must already be taken into mVgRoute and mRouteRequest must be non-null,
        // because the result reads the duration and length from the route and the destinations
        // from the request.
        mRouteResult = new VMEComputeRouteInterface.RouteResult(mRouteRequest.getDestinations(), mVgRoute.getDuration(), mVgRoute.getLength());
    }

    @Override
    public void dispose() {
        super.dispose();
        if ((mVgRoute != null) && (mVgRoute.isValid())) {
            mVgRoute.set(null);
            // Setting the field to null after the release makes any later dispose call skip the
            // release through the null check.
            mVgRoute = null;
        }
    }
}
