package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;

/**
 * Signal sent by ComputeRoute plugin when a route is established, so that other plugins may start their navigation.
 * Plugins that receive that signal should use their start VgINavigationRef to update it using the progress along the navigation.
 */
@Signal(name = "Navigation")
public class VMENavigationSignal extends AbstractSignal {
    /**
     * Starts as a null reference. The constructor points it at the navigation's object, and
     * dispose releases it only when valid.
     */
    public VgINavigationRefPtr mVgNavigation = VgINavigationRefPtr.getNull();
    public int mInstructionIndex;
    public VMEComputeRouteInterface.RouteRequest mRouteRequest;

    public VMENavigationSignal(VgINavigationRefPtr navigation, int instructionIndex, VMEComputeRouteInterface.RouteRequest routeRequest) {
        // navigation must not be null. This signal holds its own reference, separate from the
        // caller's pointer.
        mVgNavigation.set(navigation.get());
        mInstructionIndex = instructionIndex;
        mRouteRequest = routeRequest;
    }

    @Override
    public void dispose() {
        super.dispose();
        if ((mVgNavigation != null) && (mVgNavigation.isValid())) {
            mVgNavigation.set(null);
        }
    }
}
