/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgINavigationRefPtr: reference to a navigation, with its members.
 */
package com.renlevex.libVisioMove;

public class VgINavigationRefPtr extends VgRefPtr<VgINavigation> {
    VgINavigationRefPtr(VgINavigation pNavigation) {
        super(pNavigation);
    }

    public static VgINavigationRefPtr getNull() {
        return new VgINavigationRefPtr(null);
    }

    public long getNumInstructions() {
        return mPtr.getNumInstructions();
    }

    public VgINavigationInstructionConstRefPtr getInstruction(long pIndex) {
        return mPtr.getInstruction(pIndex);
    }

    public VgINavigationRequestParameters getRequestParameters() {
        return mPtr.mRequestParameters;
    }

    public void addListener(VgINavigationListenerRefPtr pListener) {
        mPtr.addListener(pListener);
    }

    public void updateCurrentPosition(VgPosition pPosition, double pTime) {
        mPtr.updateCurrentPosition(pPosition, pTime);
    }

    public double getDistanceFromRoute() {
        return mPtr.mDistanceFromRoute;
    }
}
