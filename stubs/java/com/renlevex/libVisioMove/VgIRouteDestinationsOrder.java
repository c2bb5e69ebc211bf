/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIRouteDestinationsOrder: the order in which a route visits its destinations.
 */
package com.renlevex.libVisioMove;

public enum VgIRouteDestinationsOrder {
    eRouteDestinationsOrderInOrder,
    eRouteDestinationsOrderOptimal,
    eRouteDestinationsOrderOptimalFinishOnLast,
    eRouteDestinationsOrderClosest
}
