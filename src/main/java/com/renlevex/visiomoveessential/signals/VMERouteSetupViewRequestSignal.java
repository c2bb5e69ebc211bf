package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;

import java.util.UUID;

/**
 * Signal used to request the route setup view to be displayed.
 */
@Signal(name = "RouteSetupViewRequest")
public class VMERouteSetupViewRequestSignal extends AbstractSignal {
    public UUID mReceiverId;
    public VMEComputeRouteInterface.RouteRequest mRouteRequest;

    /**
     * Constructs a VMERouteSetupViewRequestSignal.
     *
     * @param receiverId   UUID of the object that sent the request
     * @param routeRequest The route request
     */
    public VMERouteSetupViewRequestSignal(UUID receiverId, VMEComputeRouteInterface.RouteRequest routeRequest) {
        mReceiverId = receiverId;
        mRouteRequest = routeRequest;
    }
}
