/*
 * Bridges the route-computation interface to signals: computeRoute broadcasts a request tagged
 * with this component's id and the caller's callback, and the finish handler acts only on results
 * carrying that same id. A valid route is passed to computeRouteDidFinish with the latest map
 * view, and is then broadcast as a route request only if that callback returns true. A missing or
 * invalid route goes to computeRouteDidFail instead. The exclusion and listing methods skip
 * signals and call the component registered as "routeComputer" directly, doing nothing or
 * returning an empty list when it is absent.
 */
package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.signals.VMEComputeRouteFinishSignal;
import com.renlevex.visiomoveessential.signals.VMEComputeRouteRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEMapListenerSignal;
import com.renlevex.visiomoveessential.signals.VMERouteRequestSignal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class VMEComputeRouteAPIBridge extends VgAfComponent implements VMEComputeRouteInterface {
    /**
     * Filled by the map listener signal and handed to callbacks as is, so it is null if no such
     * signal came before a result.
     */
    private VMEMapView mMapView;

    public VMEComputeRouteAPIBridge(VgAfStateMachine stateMachine,
            JSONObject jsonObject) throws JSONException {
        super(stateMachine, jsonObject);
    }

    @SignalHandler(signal = VMEMapListenerSignal.class)
    public class MapListenerHandler extends VgAfSignalHandler<VMEMapListenerSignal> {
        @Override
        public void handleSignal(VMEMapListenerSignal signal) {
            mMapView = signal.mMapView;
        }
    }

    @SignalHandler(signal = VMEComputeRouteFinishSignal.class)
    public class ComputeRouteFinishHandler extends VgAfSignalHandler<VMEComputeRouteFinishSignal> {
        @Override
        public void handleSignal(VMEComputeRouteFinishSignal signal) {
            // Finish signals are broadcast to all components, so this id check keeps each bridge
            // from answering another bridge's requests.
            if (signal.mReceiverId == mId) {
                if (signal.mVgRoute != null && signal.mVgRoute.isValid()) {
                    // With no callback the route is neither reported nor accepted, since the
                    // broadcast depends on the callback returning true.
                    if (signal.mCallback != null
                            && signal.mCallback.computeRouteDidFinish(mMapView, signal.mOriginalRouteRequest,
                                    signal.mRouteResult)) {
                        // Accept the route
                        mStateMachine.sendBroadcast(new VMERouteRequestSignal(
                                signal.mOriginalRouteRequest, signal.mVgRoute));
                    }
                } else {
                    // Reached both when the route is null and when isValid returns false; the
                    // signal's error is passed on either way.
                    if (signal.mCallback != null) {
                        signal.mCallback.computeRouteDidFail(mMapView, signal.mOriginalRouteRequest,
                                signal.mError);
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface#computeRoute(com.
     * renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface.RouteRequest,
     * com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface.ComputeRouteCallback)
     */
    @Override
    public void computeRoute(RouteRequest routeRequest, ComputeRouteCallback callback) {
        // Nothing is stored here; the callback travels inside the signal and returns in the finish
        // signal matched by mId.
        mStateMachine.sendBroadcast(new VMEComputeRouteRequestSignal(mId, routeRequest, callback));
    }

    /*
     * (non-Javadoc)
     * @see
     * com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface#setExcludedModalities(
     * java.util.List)
     */
    @Override
    public void setExcludedModalities(List<String> modalitiesToExclude) {
        // If a component under this name is not a VMERouteComputer, the cast throws
        // ClassCastException.
        VMERouteComputer routeComputer = 
                (VMERouteComputer) mStateMachine.getComponent("routeComputer");
        // Set excluded modalities
        if (routeComputer != null) {
            // With no route computer registered the exclusion list is silently dropped.
            routeComputer.setExcludedModalities(modalitiesToExclude);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface#setExcludedAttributes
     * (java.util.List)
     */
    @Override
    public void setExcludedAttributes(List<String> attributesToExclude) {
        VMERouteComputer routeComputer = 
                (VMERouteComputer) mStateMachine.getComponent("routeComputer");
        // Set excluded attributes
        if (routeComputer != null) {
            routeComputer.setExcludedAttributes(attributesToExclude);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface#getModalities()
     */
    @Override
    public List<String> getModalities() {
        VMERouteComputer routeComputer = 
                (VMERouteComputer) mStateMachine.getComponent("routeComputer");
        if (routeComputer != null) {
            return routeComputer.getModalities();
        } else {
            // A fresh empty list on each call, so callers can change it without affecting any
            // shared state.
            return new ArrayList<String>();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface#getAttributes()
     */
    @Override
    public List<String> getAttributes() {
        VMERouteComputer routeComputer = 
                (VMERouteComputer) mStateMachine.getComponent("routeComputer");
        if (routeComputer != null) {
            return routeComputer.getAttributes();
        } else {
            // Same fallback as getModalities: an empty, new list when no route computer is
            // registered.
            return new ArrayList<String>();
        }
    }
}
