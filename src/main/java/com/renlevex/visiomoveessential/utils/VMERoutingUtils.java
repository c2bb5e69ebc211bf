package com.renlevex.visiomoveessential.utils;

import com.renlevex.libVisioMove.VgIRouteDestinationsOrder;
import com.renlevex.libVisioMove.VgIRouteRequestType;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;

/**
 * Conversions of the route request values to the engine's routing values.
 */
public class VMERoutingUtils {

    public static VgIRouteDestinationsOrder getRouteDestinationOrder(VMEComputeRouteInterface.RouteDestinationsOrder order) {
        switch (order) {
            case OPTIMAL:
                return VgIRouteDestinationsOrder.eRouteDestinationsOrderOptimal;
            case OPTIMAL_FINISH_ON_LAST:
                return VgIRouteDestinationsOrder.eRouteDestinationsOrderOptimalFinishOnLast;
            case CLOSEST:
                return VgIRouteDestinationsOrder.eRouteDestinationsOrderClosest;
            case IN_ORDER:
            default:
                return VgIRouteDestinationsOrder.eRouteDestinationsOrderInOrder;
        }
    }

    public static VgIRouteRequestType getRouteRequestType(VMEComputeRouteInterface.RouteRequestType type) {
        switch (type) {
            case SHORTEST:
                return VgIRouteRequestType.eRouteRequestTypeShortest;
            case FASTEST:
            default:
                return VgIRouteRequestType.eRouteRequestTypeFastest;
        }
    }
}
