/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIRouteRequestType: what a route minimises.
 */
package com.renlevex.libVisioMove;

public enum VgIRouteRequestType {
    eRouteRequestTypeShortest,
    eRouteRequestTypeFastest
}
