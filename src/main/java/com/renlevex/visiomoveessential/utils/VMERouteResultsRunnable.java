/*
 * Filters route results by the place filter's radius, sorts them by length and hands them to the
 * filter callback together with the map view. setResults must supply the list before run is
 * called, as VMERouteResultCollector does in informCallback.
 */
package com.renlevex.visiomoveessential.utils;

import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.interfaces.VMEPlaceInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VMERouteResultsRunnable implements Runnable  {
    private VMEPlaceInterface.VMEPlaceFilter mFilter;
    private VMEPlaceInterface.VMEPlaceFilterCallback mCallback;
    private VMEMapView mMapView;
    private List<VMEComputeRouteInterface.RouteResult> mResults;

    public VMERouteResultsRunnable(VMEPlaceInterface.VMEPlaceFilter pFilter, VMEPlaceInterface.VMEPlaceFilterCallback pCallback, VMEMapView pMapView) {
        mFilter = pFilter;
        mCallback = pCallback;
        mMapView = pMapView;
    }

    private List<VMEComputeRouteInterface.RouteResult> filterRouteResults(List<VMEComputeRouteInterface.RouteResult> pResults, VMEPlaceInterface.VMEPlaceFilter pFilter) {

        List<VMEComputeRouteInterface.RouteResult> lFiltered = new ArrayList<>();
        for (VMEComputeRouteInterface.RouteResult lResult : pResults) {
            // Keeps only routes strictly shorter than the radius: with radius 50, lengths 80, 20,
            // 50 and 35 leave 20 and 35.
            if (((lResult.getLength()) < (pFilter.getRadius()))) {
                lFiltered.add(lResult);
            }
        }

        return lFiltered;
    }

    private List<VMEComputeRouteInterface.RouteResult> sortRouteResults(List<VMEComputeRouteInterface.RouteResult> pResults) {
        // Sorts a copy by ascending length and leaves the filtered list unchanged;
        // Collections.sort is stable, so routes of equal length keep their filtered order.
        List<VMEComputeRouteInterface.RouteResult> lSorted = new ArrayList<>(pResults);
        Collections.sort(lSorted, new Comparator<VMEComputeRouteInterface.RouteResult>() {
            @Override
            public int compare(VMEComputeRouteInterface.RouteResult pResult1, VMEComputeRouteInterface.RouteResult pResult2) {
                if (pResult1.getLength() > pResult2.getLength()) {
                    return 1;
                } else if (pResult1.getLength() < pResult2.getLength()) {
                    return -1;
                }
                return 0;
            }
        });
        return lSorted;
    }

    @Override
    public void run() {
        List<VMEComputeRouteInterface.RouteResult> lResultsToSend = this.filterRouteResults(mResults, mFilter);
        lResultsToSend = this.sortRouteResults(lResultsToSend);

        // Called once per run, with the sorted list; it may be empty when no route passes the
        // filter.
        mCallback.placeFilterDidFinish(mMapView, mFilter, lResultsToSend);
    }

    public void setResults(List<VMEComputeRouteInterface.RouteResult> pResults) {
        mResults = pResults;
    }
}
