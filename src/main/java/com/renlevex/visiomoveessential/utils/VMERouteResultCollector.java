/*
 * Collects the results of several route computations into one list and fires a single completion
 * once every request has finished or failed. start issues computeRoute for each request with this
 * object as the callback, and netRouteCount tracks the routes still outstanding. When that count
 * returns to zero, the collected results go to the VMERouteResultsRunnable through setResults, and
 * then run is called. Failed routes only decrement the count, so they add no entry; an empty
 * request list completes at once with an empty list.
 */
package com.renlevex.visiomoveessential.utils;

import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;

import java.util.ArrayList;
import java.util.List;

public class VMERouteResultCollector implements VMEComputeRouteInterface.ComputeRouteCallback {
    List<VMEComputeRouteInterface.RouteRequest> routeRequests;
    List<VMEComputeRouteInterface.RouteResult> routeResults;
    VMEComputeRouteInterface computeRouteInterface;
    VMERouteResultsRunnable runnable;

    public VMERouteResultCollector(List<VMEComputeRouteInterface.RouteRequest> routeRequests,
                                   VMEComputeRouteInterface computeRouteInterface,
                                   VMERouteResultsRunnable runnable) {
        this.routeRequests = routeRequests;
        this.routeResults = new ArrayList<>();
        this.computeRouteInterface = computeRouteInterface;
        this.runnable = runnable;
    }

    public void start() {
        if (this.routeRequests.size() == 0) {
            this.informCallback();
            return;
        }

        for (VMEComputeRouteInterface.RouteRequest routeRequest : this.routeRequests) {
            this.requestComputeRoute(routeRequest);
        }
    }

    int netRouteCount;

    private void requestComputeRoute(VMEComputeRouteInterface.RouteRequest routeRequest) {
        // The count goes up before the request is issued, so a callback that arrives during
        // computeRoute decrements a count that already includes this route.
        netRouteCount += 1;
        this.computeRouteInterface.computeRoute(routeRequest, this);
    }

    private void routeFinishedInformCallbackIfAllRoutesHaveFinished() {
        netRouteCount -= 1;
        if (this.haveAllRoutesFinished())
            this.informCallback();
    }

    private Boolean haveAllRoutesFinished() {
        return (netRouteCount == 0);
    }

    private void informCallback() {
        this.runnable.setResults(this.routeResults);
        this.runnable.run();
    }

    // ComputeRouteCallback
    @Override
    public void computeRouteDidFail(VMEMapView pMapView, VMEComputeRouteInterface.RouteRequest pRouteRequest, String pMessage) {
        this.routeFinishedInformCallbackIfAllRoutesHaveFinished();
    }

    @Override
    public boolean computeRouteDidFinish(VMEMapView pMapView, VMEComputeRouteInterface.RouteRequest pRequest, VMEComputeRouteInterface.RouteResult pResult) {
        this.routeResults.add(pResult);
        this.routeFinishedInformCallbackIfAllRoutesHaveFinished();
        return false;
    }
}
