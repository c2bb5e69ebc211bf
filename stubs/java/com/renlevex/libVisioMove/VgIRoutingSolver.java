/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIRoutingSolver: routes over the loaded map. Within a layer a route goes straight; between layers it passes
 * through the map's connectors (doors, stairs: see VgMapData), the shortest way (connectors whose attribute is
 * excluded are not used). A route goes from the origin through the destinations: in the request's order, nearest
 * first (optimal, optionally finishing on the last), or only to the nearest (closest). Its duration comes from the
 * map's walking speed. A node that can't be placed (unknown place or layer, outside the map), or the map's one
 * modality excluded, gives no route.
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class VgIRoutingSolver {
    private final VgEngine mEngine;
    private final VgMapData mData;

    VgIRoutingSolver(VgEngine pEngine, VgMapData pData) {
        mEngine = pEngine;
        mData = pData;
    }

    /** The node at a place of the map (its centre, on its layer); invalid for an unknown place. */
    public VgIRoutingNodeRefPtr getRoutingNode(String pPlaceID) {
        VgMapData.Place lPlace = pPlaceID == null ? null : mData.mPlaces.get(pPlaceID);
        if (lPlace == null) {
            return new VgIRoutingNodeRefPtr(null);
        }
        return new VgIRoutingNodeRefPtr(node(lPlace.mCenter, lPlace.mLayer));
    }

    /** The node at a position on the parameters' layer; invalid for an unknown layer or a position outside the map. */
    public VgIRoutingNodeRefPtr getRoutingNode(VgPosition pPosition, VgIRoutingNodeParameters pParameters) {
        String lLayer = pParameters == null ? null : pParameters.mLayerName;
        if (lLayer == null || !mData.mLayers.containsKey(lLayer)) {
            return new VgIRoutingNodeRefPtr(null);
        }
        VgPosition lPosition = VgPositionToolbox.wgs84(pPosition);
        if (lPosition.mXOrLongitude < mData.mMinimum.mXOrLongitude || lPosition.mXOrLongitude > mData.mMaximum.mXOrLongitude
                || lPosition.mYOrLatitude < mData.mMinimum.mYOrLatitude || lPosition.mYOrLatitude > mData.mMaximum.mYOrLatitude) {
            return new VgIRoutingNodeRefPtr(null);
        }
        return new VgIRoutingNodeRefPtr(node(lPosition, lLayer));
    }

    private VgIRoutingNode node(VgPosition pPosition, String pLayer) {
        VgPosition lPosition = VgPositionToolbox.wgs84(pPosition);
        lPosition.mZOrAltitude = mData.layerBaseHeight(pLayer);
        return new VgIRoutingNode(lPosition, pLayer);
    }

    /** Computes the route now; an invalid reference when there is none. */
    public VgIRouteRefPtr computeRouteDirect(VgIRouteRequestParameters pParameters) {
        VgIRoutingNode lOrigin = pParameters.mOrigin.mPtr;
        List<VgIRoutingNode> lDestinations = new ArrayList<>();
        for (VgIRoutingNodeRefPtr iDestination : pParameters.mDestinations.mItems) {
            if (iDestination == null || iDestination.mPtr == null) {
                return VgIRouteRefPtr.getNull();
            }
            lDestinations.add(iDestination.mPtr);
        }
        if (lOrigin == null || lDestinations.isEmpty()
                || pParameters.mExcludedModalities.mItems.contains(mData.mModality)) {
            return VgIRouteRefPtr.getNull();
        }
        Set<String> lExcluded = pParameters.mExcludedAttributes.mItems;

        List<Integer> lOrder = new ArrayList<>();
        List<Integer> lLeft = new ArrayList<>();
        for (int i = 0; i < lDestinations.size(); i++) {
            lLeft.add(i);
        }
        VgIRouteDestinationsOrder lOrderMode = pParameters.mDestinationsOrder;
        if (lOrderMode == VgIRouteDestinationsOrder.eRouteDestinationsOrderInOrder || lOrderMode == null) {
            lOrder.addAll(lLeft);
        } else if (lOrderMode == VgIRouteDestinationsOrder.eRouteDestinationsOrderClosest) {
            lOrder.add(nearest(lOrigin, lDestinations, lLeft, lExcluded));
        } else {
            Integer lLast = null;
            if (lOrderMode == VgIRouteDestinationsOrder.eRouteDestinationsOrderOptimalFinishOnLast) {
                lLast = lLeft.remove(lLeft.size() - 1);
            }
            VgIRoutingNode lFrom = lOrigin;
            while (!lLeft.isEmpty()) {
                Integer lNext = nearest(lFrom, lDestinations, lLeft, lExcluded);
                if (lNext == null) {
                    return VgIRouteRefPtr.getNull();
                }
                lOrder.add(lNext);
                lLeft.remove(lNext);
                lFrom = lDestinations.get(lNext);
            }
            if (lLast != null) {
                lOrder.add(lLast);
            }
        }
        if (lOrder.contains(null)) {
            return VgIRouteRefPtr.getNull();
        }

        VgIRoute lRoute = new VgIRoute();
        lRoute.mModality = mData.mModality;
        VgIRoutingNode lFrom = lOrigin;
        for (Integer iIndex : lOrder) {
            VgIRoutingNode lTo = lDestinations.get(iIndex);
            List<VgIRoute.Point> lLeg = leg(lFrom, lTo, lExcluded);
            if (lLeg == null) {
                return VgIRouteRefPtr.getNull();
            }
            lRoute.mLegs.add(lLeg);
            lRoute.mLength += length(lLeg);
            lRoute.mDestinationIndices.add(iIndex);
            lFrom = lTo;
        }
        lRoute.mDuration = lRoute.mLength / mData.mWalkingSpeed;
        return new VgIRouteRefPtr(lRoute);
    }

    private Integer nearest(VgIRoutingNode pFrom, List<VgIRoutingNode> pDestinations, List<Integer> pCandidates,
                            Set<String> pExcluded) {
        Integer lBest = null;
        double lBestLength = Double.POSITIVE_INFINITY;
        for (Integer iIndex : pCandidates) {
            List<VgIRoute.Point> lLeg = leg(pFrom, pDestinations.get(iIndex), pExcluded);
            if (lLeg != null && length(lLeg) < lBestLength) {
                lBestLength = length(lLeg);
                lBest = iIndex;
            }
        }
        return lBest;
    }

    private double length(List<VgIRoute.Point> pLeg) {
        double lLength = 0;
        for (int i = 1; i < pLeg.size(); i++) {
            lLength += mEngine.getPositionToolbox().computeDistance(pLeg.get(i - 1).mPosition, pLeg.get(i).mPosition);
        }
        return lLength;
    }

    /**
     * The shortest way from pFrom to pTo: straight on a shared layer, else through connectors (Dijkstra over
     * (node, layer) states). Null when the layers are not joined.
     */
    private List<VgIRoute.Point> leg(VgIRoutingNode pFrom, VgIRoutingNode pTo, Set<String> pExcluded) {
        // States: 0 = origin on its layer, 1 = destination on its layer, then each (connector, layer).
        List<VgPosition> lPositions = new ArrayList<>();
        List<String> lLayers = new ArrayList<>();
        List<Integer> lConnector = new ArrayList<>();
        lPositions.add(pFrom.mPosition);
        lLayers.add(pFrom.mLayer);
        lConnector.add(-1);
        lPositions.add(pTo.mPosition);
        lLayers.add(pTo.mLayer);
        lConnector.add(-2);
        for (int c = 0; c < mData.mConnectors.size(); c++) {
            VgMapData.Connector lC = mData.mConnectors.get(c);
            if (lC.mAttribute != null && pExcluded.contains(lC.mAttribute)) {
                continue;
            }
            for (String iLayer : lC.mLayers) {
                VgPosition lPosition = new VgPosition(lC.mPosition);
                lPosition.mZOrAltitude = mData.layerBaseHeight(iLayer);
                lPositions.add(lPosition);
                lLayers.add(iLayer);
                lConnector.add(c);
            }
        }
        int lCount = lPositions.size();
        double[] lCost = new double[lCount];
        int[] lPrevious = new int[lCount];
        boolean[] lDone = new boolean[lCount];
        Arrays.fill(lCost, Double.POSITIVE_INFINITY);
        Arrays.fill(lPrevious, -1);
        lCost[0] = 0;
        VgPositionToolbox lToolbox = mEngine.getPositionToolbox();
        while (true) {
            int lCurrent = -1;
            for (int i = 0; i < lCount; i++) {
                if (!lDone[i] && lCost[i] < Double.POSITIVE_INFINITY && (lCurrent < 0 || lCost[i] < lCost[lCurrent])) {
                    lCurrent = i;
                }
            }
            if (lCurrent < 0 || lCurrent == 1) {
                break;
            }
            lDone[lCurrent] = true;
            for (int i = 0; i < lCount; i++) {
                if (lDone[i] || i == 0) {
                    continue;
                }
                boolean lSameLayer = lLayers.get(i).equals(lLayers.get(lCurrent));
                boolean lSameConnector = lConnector.get(i) >= 0 && lConnector.get(i).equals(lConnector.get(lCurrent));
                if (!lSameLayer && !lSameConnector) {
                    continue;
                }
                double lNewCost = lCost[lCurrent] + lToolbox.computeDistance(lPositions.get(lCurrent), lPositions.get(i));
                if (lNewCost < lCost[i]) {
                    lCost[i] = lNewCost;
                    lPrevious[i] = lCurrent;
                }
            }
        }
        if (lCost[1] == Double.POSITIVE_INFINITY) {
            return null;
        }
        List<VgIRoute.Point> lLeg = new ArrayList<>();
        for (int i = 1; i >= 0; i = lPrevious[i]) {
            lLeg.add(0, new VgIRoute.Point(lPositions.get(i), lLayers.get(i)));
        }
        return lLeg;
    }
}
