/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgINavigation: the instructions along a route: one per straight segment of it, split where the layer changes and
 * at each destination; each ends with the maneuver to the next (a turn from the angle between them, a layer change,
 * a waypoint) or the end. Following a position finds the instruction nearest to it, on its floor, and tells the
 * listeners when that instruction changes.
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VgINavigation {
    private static final double NEAR_PLACE_DISTANCE = 15.0;

    final VgINavigationRequestParameters mRequestParameters;
    final List<VgINavigationInstruction> mInstructions = new ArrayList<>();
    private final List<VgINavigationListener> mListeners = new CopyOnWriteArrayList<>();
    private final VgEngine mEngine;
    private long mCurrentInstruction = -1;
    double mDistanceFromRoute;

    VgINavigation(VgEngine pEngine, VgINavigationRequestParameters pParameters) {
        mEngine = pEngine;
        mRequestParameters = new VgINavigationRequestParameters(pParameters);
        VgIRoute lRoute = pParameters.mRoute;
        VgMapData lData = pEngine.mData;
        for (int iLeg = 0; iLeg < lRoute.mLegs.size(); iLeg++) {
            List<VgIRoute.Point> lPoints = lRoute.mLegs.get(iLeg);
            for (int i = 0; i + 1 < lPoints.size(); i++) {
                VgIRoute.Point lFrom = lPoints.get(i);
                VgIRoute.Point lTo = lPoints.get(i + 1);
                if (!lFrom.mLayer.equals(lTo.mLayer)) {
                    continue; // a layer change: the next instruction starts on the new layer
                }
                float lHeight = lData == null ? 0f : (float) lData.layerBaseHeight(lFrom.mLayer);
                VgINavigationInstruction lInstruction = new VgINavigationInstruction(mInstructions.size(),
                        lFrom.mPosition, lTo.mPosition, lFrom.mLayer, lHeight, lRoute.mModality, lRoute.mDestinationIndices.get(iLeg));
                mInstructions.add(lInstruction);
            }
            if (lPoints.size() == 1 || allLayerChanges(lPoints)) {
                VgIRoute.Point lOnly = lPoints.get(lPoints.size() - 1);
                float lHeight = lData == null ? 0f : (float) lData.layerBaseHeight(lOnly.mLayer);
                mInstructions.add(new VgINavigationInstruction(mInstructions.size(), lOnly.mPosition, lOnly.mPosition,
                        lOnly.mLayer, lHeight, lRoute.mModality, lRoute.mDestinationIndices.get(iLeg)));
            }
        }
        for (int i = 0; i < mInstructions.size(); i++) {
            VgINavigationInstruction lInstruction = mInstructions.get(i);
            lInstruction.mManeuverType = i + 1 < mInstructions.size()
                    ? maneuver(lInstruction, mInstructions.get(i + 1)) : VgManeuverType.eVgManeuverTypeEnd;
            if (lData != null) {
                nearPlaces(lInstruction, lData);
            }
        }
    }

    private static boolean allLayerChanges(List<VgIRoute.Point> pPoints) {
        for (int i = 0; i + 1 < pPoints.size(); i++) {
            if (pPoints.get(i).mLayer.equals(pPoints.get(i + 1).mLayer)) {
                return false;
            }
        }
        return true;
    }

    private static VgManeuverType maneuver(VgINavigationInstruction pInstruction, VgINavigationInstruction pNext) {
        if (!pInstruction.mLayer.equals(pNext.mLayer)) {
            if (pNext.mHeight > pInstruction.mHeight) {
                return VgManeuverType.eVgManeuverTypeGoUp;
            } else if (pNext.mHeight < pInstruction.mHeight) {
                return VgManeuverType.eVgManeuverTypeGoDown;
            }
            return VgManeuverType.eVgManeuverTypeChangeLayer;
        }
        if (pInstruction.mDestinationIndex != pNext.mDestinationIndex) {
            return VgManeuverType.eVgManeuverTypeWaypoint;
        }
        if (VgPositionToolbox.horizontalDistance(pInstruction.start(), pInstruction.end()) < 0.01
                || VgPositionToolbox.horizontalDistance(pNext.start(), pNext.end()) < 0.01) {
            return VgManeuverType.eVgManeuverTypeGoStraight;
        }
        double lTurn = VgPositionToolbox.normalizeAngle(
                VgPositionToolbox.bearing(VgPositionToolbox.wgs84(pNext.start()), VgPositionToolbox.wgs84(pNext.end()))
                        - VgPositionToolbox.bearing(VgPositionToolbox.wgs84(pInstruction.start()),
                        VgPositionToolbox.wgs84(pInstruction.end())));
        double lAbs = Math.abs(lTurn);
        boolean lRight = lTurn > 0;
        if (lAbs < 20) {
            return VgManeuverType.eVgManeuverTypeGoStraight;
        } else if (lAbs < 45) {
            return lRight ? VgManeuverType.eVgManeuverTypeTurnGentleRight : VgManeuverType.eVgManeuverTypeTurnGentleLeft;
        } else if (lAbs < 135) {
            return lRight ? VgManeuverType.eVgManeuverTypeTurnRight : VgManeuverType.eVgManeuverTypeTurnLeft;
        } else if (lAbs < 170) {
            return lRight ? VgManeuverType.eVgManeuverTypeTurnSharpRight : VgManeuverType.eVgManeuverTypeTurnSharpLeft;
        }
        return lRight ? VgManeuverType.eVgManeuverTypeUTurnRight : VgManeuverType.eVgManeuverTypeUTurnLeft;
    }

    private static void nearPlaces(VgINavigationInstruction pInstruction, VgMapData pData) {
        List<VgNearPlace> lPlaces = new ArrayList<>();
        for (VgMapData.Place iPlace : pData.mPlaces.values()) {
            if (iPlace.mLayer.equals(pInstruction.mLayer)) {
                double lDistance = VgPositionToolbox.horizontalDistance(pInstruction.end(), iPlace.mCenter);
                if (lDistance <= NEAR_PLACE_DISTANCE) {
                    lPlaces.add(new VgNearPlace(iPlace.mID, lDistance));
                }
            }
        }
        lPlaces.sort((a, b) -> Double.compare(a.mDistance, b.mDistance));
        pInstruction.mNearPlaces.addAll(lPlaces);
    }

    long getNumInstructions() {
        return mInstructions.size();
    }

    /** The instruction pIndex; an invalid reference past the last one. */
    VgINavigationInstructionConstRefPtr getInstruction(long pIndex) {
        return new VgINavigationInstructionConstRefPtr(
                pIndex >= 0 && pIndex < mInstructions.size() ? mInstructions.get((int) pIndex) : null);
    }

    void addListener(VgINavigationListenerRefPtr pListener) {
        if (pListener != null && pListener.mPtr != null && !mListeners.contains(pListener.mPtr)) {
            mListeners.add(pListener.mPtr);
        }
    }

    /** Follows pPosition (WGS84, its altitude within its floor's height range). */
    void updateCurrentPosition(VgPosition pPosition, double pTime) {
        VgPosition lPosition = VgPositionToolbox.wgs84(pPosition);
        VgMapData lData = mEngine.mData;
        List<VgINavigationInstruction> lCandidates = new ArrayList<>();
        for (VgINavigationInstruction iInstruction : mInstructions) {
            VgMapData.Layer lLayer = lData == null ? null : lData.mLayers.get(iInstruction.mLayer);
            if (lLayer != null && lLayer.mHasHeightRange && lPosition.mZOrAltitude >= lLayer.mMinHeight
                    && lPosition.mZOrAltitude <= lLayer.mMaxHeight) {
                lCandidates.add(iInstruction);
            }
        }
        if (lCandidates.isEmpty()) {
            lCandidates.addAll(mInstructions);
        }
        VgINavigationInstruction lNearest = null;
        double lNearestDistance = Double.POSITIVE_INFINITY;
        for (VgINavigationInstruction iInstruction : lCandidates) {
            double lDistance = distanceToSegment(lPosition, iInstruction.start(), iInstruction.end());
            boolean lCloser = lDistance < lNearestDistance - 1e-6;
            boolean lTieAhead = Math.abs(lDistance - lNearestDistance) <= 1e-6 && lNearest != null
                    && lNearest.mIndex < mCurrentInstruction && iInstruction.mIndex >= mCurrentInstruction;
            if (lCloser || lTieAhead) {
                lNearest = iInstruction;
                lNearestDistance = lDistance;
            }
        }
        if (lNearest == null) {
            return;
        }
        mDistanceFromRoute = lNearestDistance;
        VgINavigationConstRefPtr lThis = new VgINavigationConstRefPtr(this);
        for (VgINavigationListener iListener : mListeners) {
            iListener.notifyPositionUpdated(lThis, new VgPosition(lPosition), pTime);
        }
        if (lNearest.mIndex != mCurrentInstruction) {
            mCurrentInstruction = lNearest.mIndex;
            for (VgINavigationListener iListener : mListeners) {
                iListener.notifyNewInstruction(lThis, mCurrentInstruction);
            }
        }
    }

    /** Horizontal metres from pPoint to the segment pA-pB (WGS84). */
    private static double distanceToSegment(VgPosition pPoint, VgPosition pA, VgPosition pB) {
        double[] lB = VgPositionToolbox.metricOffset(pA, pB);
        double[] lP = VgPositionToolbox.metricOffset(pA, pPoint);
        double lLength2 = lB[0] * lB[0] + lB[1] * lB[1];
        double lT = lLength2 == 0 ? 0 : Math.max(0, Math.min(1, (lP[0] * lB[0] + lP[1] * lB[1]) / lLength2));
        return Math.hypot(lP[0] - lT * lB[0], lP[1] - lT * lB[1]);
    }
}
