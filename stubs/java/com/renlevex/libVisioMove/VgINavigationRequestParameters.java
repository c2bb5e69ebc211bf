/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgINavigationRequestParameters: a navigation request: the route, the callback told when it is computed, options.
 */
package com.renlevex.libVisioMove;

public class VgINavigationRequestParameters {
    final long mRequestID;
    final VgINavigationCallback mCallback;
    final VgIRoute mRoute;
    boolean mMergeFloorChangeInstructions;
    boolean mFirstNodeAsIntersection;
    VgNavigationAlgorithm mAlgorithm = VgNavigationAlgorithm.eNavigationAlgorithmAuto;

    public VgINavigationRequestParameters(long pRequestID, VgINavigationCallbackRefPtr pCallback, VgIRouteRefPtr pRoute) {
        mRequestID = pRequestID;
        mCallback = pCallback == null ? null : pCallback.mPtr;
        mRoute = pRoute == null ? null : pRoute.mPtr;
    }

    VgINavigationRequestParameters(VgINavigationRequestParameters pOther) {
        this(pOther.mRequestID, new VgINavigationCallbackRefPtr(pOther.mCallback), new VgIRouteRefPtr(pOther.mRoute));
        mMergeFloorChangeInstructions = pOther.mMergeFloorChangeInstructions;
        mFirstNodeAsIntersection = pOther.mFirstNodeAsIntersection;
        mAlgorithm = pOther.mAlgorithm;
    }

    public void setMMergeFloorChangeInstructions(boolean pMerge) {
        mMergeFloorChangeInstructions = pMerge;
    }

    public boolean getMMergeFloorChangeInstructions() {
        return mMergeFloorChangeInstructions;
    }

    public void setMFirstNodeAsIntersection(boolean pFirstNodeAsIntersection) {
        mFirstNodeAsIntersection = pFirstNodeAsIntersection;
    }

    public void setMAlgorithm(VgNavigationAlgorithm pAlgorithm) {
        mAlgorithm = pAlgorithm;
    }
}
