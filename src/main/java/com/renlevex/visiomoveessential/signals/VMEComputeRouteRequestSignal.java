package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;

import java.util.UUID;

/**
 * Signal used to request the computation of a route.
 */
@Signal(name = "ComputeRouteRequest")
public class VMEComputeRouteRequestSignal extends AbstractSignal {
    public UUID mReceiverId;
    public VMEComputeRouteInterface.RouteRequest mRouteRequest;
    public VMEComputeRouteInterface.ComputeRouteCallback mCallback;

    /**
     * Constructs a VMEComputeRouteRequestSignal.
     *
     * @param receiverId   UUID of the object that sent the request, the result is sent back to it
     * @param routeRequest The route request
     * @param callback     The callback to notify of the result, may be null
     */
    public VMEComputeRouteRequestSignal(UUID receiverId, VMEComputeRouteInterface.RouteRequest routeRequest, VMEComputeRouteInterface.ComputeRouteCallback callback) {
        mReceiverId = receiverId;
        mRouteRequest = routeRequest;
        mCallback = callback;
    }
}
