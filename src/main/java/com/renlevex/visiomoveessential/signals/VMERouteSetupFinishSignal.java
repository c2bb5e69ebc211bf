/*
 * Carries a finished route setup, addressed to a receiver by UUID, holding the route request and a
 * route pointer of its own that dispose releases.
 */
package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;

import java.util.UUID;

/**
 * Signal sent when a route setup has finished, carrying the route request and the route.
 */
@Signal(name = "RouteSetupFinish")
public class VMERouteSetupFinishSignal extends AbstractSignal {
    public UUID mReceiverId;
    public VMEComputeRouteInterface.RouteRequest mRouteRequest;
    public VgIRouteRefPtr mVgRoute = VgIRouteRefPtr.getNull();

    public VMERouteSetupFinishSignal(UUID receiverId, VMEComputeRouteInterface.RouteRequest routeRequest, VgIRouteRefPtr routePtr) {
        mReceiverId = receiverId;
        // Takes the route from routePtr into the pointer this signal owns, which dispose later
        // clears; routePtr itself is not stored.
        mVgRoute.set(routePtr.get());
        mRouteRequest = routeRequest;
    }

    @Override
    public void dispose() {
        super.dispose();
        if ((mVgRoute != null) && (mVgRoute.isValid())) {
            mVgRoute.set(null);
            // Setting the field to null makes a second dispose call skip the release through the
            // null check.
            mVgRoute = null;
        }
    }
}
