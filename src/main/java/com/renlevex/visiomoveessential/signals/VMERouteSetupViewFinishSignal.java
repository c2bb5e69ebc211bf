/*
 * Carries the outcome of a route setup to the receiver named by a UUID. The three-argument form
 * builds a full result from the request and a computed route, taking duration and length from the
 * route. The one-argument form carries only the receiver id, leaving request, route and result
 * null. dispose releases the route pointer only when it is non-null and still valid.
 */
package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;

import java.util.UUID;

@Signal(name = "RouteSetupViewFinish")
public class VMERouteSetupViewFinishSignal extends AbstractSignal {

    public final VMEComputeRouteInterface.RouteResult mRouteResult;
    public final VMEComputeRouteInterface.RouteRequest mRouteRequest;
    public UUID mReceiverId = null;
    public VgIRouteRefPtr mVgRoute = VgIRouteRefPtr.getNull();

    public VMERouteSetupViewFinishSignal (UUID receiverId, VMEComputeRouteInterface.RouteRequest routeRequest, VgIRouteRefPtr route) {
        super();
        mReceiverId = receiverId;
        mRouteRequest = routeRequest;
        // mVgRoute starts as a null pointer of its own; set(route.get()) points it at the caller's
        // route instead of keeping the caller's pointer object.
        mVgRoute.set(route.get());
        mRouteResult = new VMEComputeRouteInterface.RouteResult(mRouteRequest.getDestinations(),
                mVgRoute.getDuration(), mVgRoute.getLength());
    }

    public VMERouteSetupViewFinishSignal (UUID receiverId) {
        mReceiverId = receiverId;
        mRouteRequest = null;
        // Null rather than a null pointer, which is why dispose checks for null before isValid.
        mVgRoute = null;
        mRouteResult = null;
    }

    @Override
    public void dispose() {
        super.dispose();

        if (mVgRoute != null && mVgRoute.isValid()) {
            mVgRoute.set(null);
            mVgRoute = null;
        }
    }
}
