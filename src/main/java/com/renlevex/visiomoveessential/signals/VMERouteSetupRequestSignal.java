package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;

import java.util.UUID;

/**
 * Signal used to request the setup of a route.
 */
@Signal(name = "RouteSetupRequest")
public class VMERouteSetupRequestSignal extends AbstractSignal {
    public UUID mReceiverId;
    public VMEComputeRouteInterface.RouteRequest mRouteRequest;

    /**
     * Constructs a VMERouteSetupRequestSignal.
     *
     * @param receiverId   UUID of the object that sent the request
     * @param routeRequest The route request
     */
    public VMERouteSetupRequestSignal(UUID receiverId, VMEComputeRouteInterface.RouteRequest routeRequest) {
        mReceiverId = receiverId;
        mRouteRequest = routeRequest;
    }
}
