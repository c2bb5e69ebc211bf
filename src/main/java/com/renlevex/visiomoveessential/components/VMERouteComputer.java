/*
 * Answers route requests by turning place IDs or positions into routing nodes of a routing solver
 * and broadcasting a VMEComputeRouteFinishSignal with either an error message or a route. Its
 * collaborators arrive through signals: the map-loaded handler supplies the surface view, routing
 * module and solver, the parameters handler supplies app parameters and venue layout, the
 * place-data handler supplies the place and POI DAOs, and the position-utils handler supplies the
 * coordinate converter. A request is either rejected at once when no solver was found or wrapped
 * in a RouteComputerThread queued on the surface view, which resolves origin and destinations,
 * applies exclusions, calls the solver and posts the result. The lookup helpers read those
 * signal-supplied fields directly, so the matching handlers need to have run before requests or
 * routable checks arrive.
 */
package com.renlevex.visiomoveessential.components;

import android.util.Log;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgIRouteRequestParameters;
import com.renlevex.libVisioMove.VgIRoutingModule;
import com.renlevex.libVisioMove.VgIRoutingNodeOption;
import com.renlevex.libVisioMove.VgIRoutingNodeParameters;
import com.renlevex.libVisioMove.VgIRoutingNodeRefPtr;
import com.renlevex.libVisioMove.VgIRoutingNodeRefPtrVector;
import com.renlevex.libVisioMove.VgIRoutingSolver;
import com.renlevex.libVisioMove.VgIntVector;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgStringVector;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.model.VMEAppParams;
import com.renlevex.visiomoveessential.model.VMEPlace;
import com.renlevex.visiomoveessential.model.VMEPlaceDynamic;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.model.VMESceneContext;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.signals.VMEComputeRouteFinishSignal;
import com.renlevex.visiomoveessential.signals.VMEComputeRouteRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPositionUtilsReadySignal;
import com.renlevex.visiomoveessential.utils.VMEPlaceDao;
import com.renlevex.visiomoveessential.utils.VMEPoiDao;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;
import com.renlevex.visiomoveessential.utils.VMERoutingUtils;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class VMERouteComputer extends VgAfComponent {
    private static final String            TAG                     = "VisioMoveEssential";
    
    /**
     * Names excluded from every request computed after the setter call; they are added on top of
     * any accessibility exclusions inside requestRoute.
     */
    private List<String>                   mExcludedModalities     = new ArrayList<String>();
    private List<String>                   mExcludedAttributes     = new ArrayList<String>();
    
    /**
     * Written only by MapLoadedHandler and true only when the routing module returned a non-null
     * solver; ComputeRouteRequestHandler checks it before queuing any work.
     */
    private boolean                        mRoutingAvailable;
    private VMESurfaceView                 mVgSurfaceView;
    private VMEAppParams                   mAppParams;
    private VgIMapModule                   mVgMapModule;
    private VgIRoutingModule               mVgRoutingModule;
    private VMEVenueLayout                 mVenueLayout;
    private VgIRoutingSolver               mRoutingSolver;
    private VMEPositionUtils               mPositionUtils;
    private VMEPlaceDao                    mPlaceDao;
    private VMEPoiDao                      mPoiDao;
    
    public VMERouteComputer(VgAfStateMachine sm, JSONObject param) throws JSONException {
        super(sm, param);
    }
    
    /**
     * An ID unknown to mPlaceDao is not routable even if the solver knows it; a known place is
     * routable only when snapping it with onRouteOnly true yields a valid node.
     */
    private boolean routablePlace(String aPlaceID) {
        VMEPlace place = mPlaceDao.get(aPlaceID);
        if (place != null) {
            VgIRoutingNodeRefPtr routingNode = routingNode(aPlaceID, true);
            return routingNode != null && routingNode.isValid();
        }
        return false;
    }
    
    private boolean routablePosition(VMEPosition aPosition) {
        VgIRoutingNodeRefPtr routingNode = routingNode(aPosition, true);
        return routingNode != null && routingNode.isValid();
    }
    
    /**
     * Snaps a geographic position onto the routing graph: the scene is mapped to a layer name, and
     * a missing solver or unmapped scene gives null; onRouteOnly chooses between snapping onto an
     * edge and accepting any node.
     */
    private VgIRoutingNodeRefPtr routingNode(VMEPosition aPosition, boolean onRouteOnly) {
        if (mRoutingSolver != null) {
            VgIRoutingNodeParameters parameters = new VgIRoutingNodeParameters();
            String layerName = this.mVenueLayout.getLayerName(aPosition.getScene());
            if ((layerName != null)) {
                parameters.setMLayerName(layerName);
                parameters.setMOption(onRouteOnly ? VgIRoutingNodeOption.eRoutingNodeOptionsOnEdge
                                : VgIRoutingNodeOption.eRoutingNodeOptionsAnyNode);
                // VgPosition takes longitude before latitude, and the altitude is always passed as
                // 0.
                VgPosition pos = new VgPosition(aPosition.getLongitude(), aPosition.getLatitude(), 0);
                return mRoutingSolver.getRoutingNode(pos, parameters);
            }
        }
        return null;
    }
    
    /**
     * Dispatches on runtime type so request lists can mix place IDs and positions; any other
     * object, null included, gives null.
     */
    private VgIRoutingNodeRefPtr routingNode(Object placeOrPos, boolean onRouteOnly) {
        if (placeOrPos instanceof String) {
            return routingNode((String)placeOrPos, onRouteOnly);
        } else if (placeOrPos instanceof VMEPosition) {
            return routingNode((VMEPosition)placeOrPos, onRouteOnly);
        }
        return null;
    }
    
    /**
     * Prefers the node the solver binds directly to the place ID; when that is null or invalid, it
     * falls back to the place's position from getPositionForPlace and snaps it, so a place with
     * neither gives null.
     */
    private VgIRoutingNodeRefPtr routingNode(String aPlaceID, boolean onRouteOnly) {
        VgIRoutingNodeRefPtr nodePtr = null;
        // Fetch routing node
        if (mRoutingSolver != null) {
            nodePtr = mRoutingSolver.getRoutingNode(aPlaceID);
            if ((nodePtr == null) || !nodePtr.isValid()) {
                VMEPosition position = getPositionForPlace(mPlaceDao.get(aPlaceID));
                nodePtr = position != null ? routingNode(position, onRouteOnly) : null;
            }
        }
        return nodePtr;
    }
    
    /**
     * Returns the list of all supported attributes.
     * 
     * @return the list of attributes.
     */
    public List<String> getAttributes() {
        // Copies the native string vector into a new Java list on each call, so changing the
        // returned list does not touch the routing module.
        List<String> attrs = new ArrayList<String>();
        VgStringVector attributes = new VgStringVector();
        this.mVgRoutingModule.getAllAttributeNames(attributes);
        for (int i = 0; i < attributes.size(); i++) {
            attrs.add(attributes.get(i));
        }
        return attrs;
    }
    
    /**
     * Returns the list of all supported modalities.
     * 
     * @return the list of modalities.
     */
    public List<String> getModalities() {
        List<String> modes = new ArrayList<String>();
        VgStringVector modalities = new VgStringVector();
        this.mVgRoutingModule.getAllModalityNames(modalities);
        for (int i = 0; i < modalities.size(); i++) {
            modes.add(modalities.get(i));
        }
        return modes;
    }
    
    /**
     * Gets the position of a given place description.
     * 
     * @param aPlaceOrVMEPlace
     *            A {@link VMEPlace} or {@link VMEPlaceDynamic}.
     * @return The position
     */
    VMEPosition getPositionForPlace(Object aPlaceOrVMEPlace) {
        // Dynamic places carry their own position and are tested first; for another VMEPlace the
        // POI descriptor with the same ID supplies the layer and centre. Any other type, or a
        // place without a POI descriptor, gives null.
        VMEPosition pos = null;
        if (aPlaceOrVMEPlace instanceof VMEPlaceDynamic) {
            pos = ((VMEPlaceDynamic)aPlaceOrVMEPlace).getPosition();
        } else if (aPlaceOrVMEPlace instanceof VMEPlace) {
            VMEPlace place = (VMEPlace)aPlaceOrVMEPlace;
            String placeID = place.getID();
            VgPOIDescriptor poi = mPoiDao.get(placeID);
            if (poi != null) {
                VMESceneContext scene = mVenueLayout.getSceneForLayerName(poi.getMLayerName());
                VgPosition wgs84 = mPositionUtils.geoConvertToWGS84(poi.getMCenter());
                // The centre is converted to WGS84 first; VMEPosition takes latitude before
                // longitude, the reverse of VgPosition, and altitude is set to 0.
                pos = new VMEPosition(wgs84.getMYOrLatitude(), wgs84.getMXOrLongitude(), 0, scene);
            }
        }
        return pos;
    }
    
    /**
     * Returns whether a place or position is routable or not.
     * 
     * @param aPlaceOrPosition
     *            A String for place ID or {@link VMEPosition}
     * 
     * @return <code>true</code> if the position or the place is routable,
     *         <code>false</code> otherwise.
     */
    public boolean routable(Object aPlaceOrPosition) {
        // Same dispatch as routingNode(Object, boolean): String means place ID, VMEPosition means
        // position, anything else is not routable.
        if (aPlaceOrPosition instanceof String) {
            return routablePlace((String)aPlaceOrPosition);
        } else if (aPlaceOrPosition instanceof VMEPosition) {
            return routablePosition((VMEPosition)aPlaceOrPosition);
        }
        return false;
    }
    
    public void setExcludedAttributes(List<String> aListOfNamesToExclude) {
        // Clearing before copying makes a null argument reset the exclusions to none instead of
        // keeping the previous ones.
        mExcludedAttributes.clear();
        if (aListOfNamesToExclude != null) {
            mExcludedAttributes.addAll(aListOfNamesToExclude);
        }
    }
    
    public void setExcludedModalities(List<String> aListOfNamesToExclude) {
        mExcludedModalities.clear();
        if (aListOfNamesToExclude != null) {
            mExcludedModalities.addAll(aListOfNamesToExclude);
        }
    }
    
    @SignalHandler(signal = VMEPositionUtilsReadySignal.class)
    public class PositionUtilsReadyHandler extends VgAfSignalHandler<VMEPositionUtilsReadySignal> {
        
        @Override
        public void handleSignal(VMEPositionUtilsReadySignal pSignal) {
            // Converter used by getPositionForPlace to turn POI centres into WGS84 positions.
            mPositionUtils = pSignal.mPositionUtils;
        }
    }
    
    @SignalHandler(signal = VMEPlaceDataLoadedSignal.class)
    public class PlaceDataLoadedHandler extends VgAfSignalHandler<VMEPlaceDataLoadedSignal> {
        
        @Override
        public void handleSignal(VMEPlaceDataLoadedSignal pSignal) {
            // Both DAOs are read by the place lookups; mPlaceDao decides whether a place ID exists
            // at all.
            mPlaceDao = pSignal.mPlaceDao;
            mPoiDao = pSignal.mPoiDao;
        }
    }
    
    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {
        
        @Override
        public void handleSignal(VMEMapLoadedSignal pSignal) {
            mVgSurfaceView = pSignal.mVgSurfaceView;
            mVgMapModule = pSignal.mVgMapModule;
            mVgRoutingModule = pSignal.mVgRoutingModule;
            // Routing is available only if the routing module provides a
            // solver.
            mRoutingAvailable = false;
            if (mVgRoutingModule != null) {
                mRoutingSolver = mVgRoutingModule.getRoutingSolver();
                if (mRoutingSolver != null) {
                    mRoutingAvailable = true;
                }
            }
        }
    }
    
    protected class RouteComputerThread implements Runnable {
        /**
         * Holds the solver's last valid route; starting from a null pointer lets the error path
         * clear it only when a route was set before.
         */
        private VgIRouteRefPtr                mVgRoute            = VgIRouteRefPtr.getNull();
        
        private UUID                          mRequestId;
        private VMEComputeRouteInterface.RouteRequest mRouteRequest;
        /**
         * Copy of the request whose destination list is rewritten, first to the routable
         * destinations and then into the solver's visiting order; the unchanged mRouteRequest
         * travels beside it in the success signal.
         */
        private VMEComputeRouteInterface.RouteRequest mCorrectedRouteRequest;
        private VMEComputeRouteInterface.ComputeRouteCallback mCallback;
        
        RouteComputerThread(UUID aRequestId, VMEComputeRouteInterface.RouteRequest aRouteRequest,
                        VMEComputeRouteInterface.ComputeRouteCallback aCallback) {
            mRequestId = aRequestId;
            // Both requests are copies, so the caller changing its own request after queuing does
            // not affect the task.
            mRouteRequest = new VMEComputeRouteInterface.RouteRequest(aRouteRequest);
            mCorrectedRouteRequest = new VMEComputeRouteInterface.RouteRequest(mRouteRequest);
            mCallback = aCallback;
        }
        
        private void notifyRouteComputed(VgIRouteRefPtr aRoutePtr) {
            if (aRoutePtr.isValid()) {
                mVgRoute.set(aRoutePtr.get());
                // For any order other than IN_ORDER the solver may reorder stops, and
                // getDestinationIndices gives, per visited stop, an index into the filtered
                // destination list. For example, destinations [A, B, C] with indices [2, 0, 1]
                // become [C, A, B].
                if (mCorrectedRouteRequest.getRouteDestinationOrder() != VMEComputeRouteInterface.RouteDestinationsOrder.IN_ORDER) {
                    VgIntVector destinationOrder = aRoutePtr.getDestinationIndices();
                    List<Object> sortedDestinations = new LinkedList<Object>();
                    for (int i = 0; i < destinationOrder.size(); i++) {
                        int orderIndex = destinationOrder.get(i);
                        sortedDestinations.add(mCorrectedRouteRequest.getDestinations().get(orderIndex));
                    }
                    mCorrectedRouteRequest.removeAllDestinations();
                    mCorrectedRouteRequest.addDestinations(sortedDestinations);
                }
                postComputeRouteFinishWithSuccess();
            } else {
                // Clear any previously computed route.
                if ((mVgRoute != null) && (mVgRoute.isValid())) {
                    mVgRoute.set(null);
                }
                postComputeRouteFinishWithError("Route failed: Route not available");
            }
        }
        
        private void postComputeRouteFinishWithError(String aMsg) {
            // Error signals carry only the original request, the callback and the message, never a
            // route.
            mStateMachine.sendBroadcast(new VMEComputeRouteFinishSignal(mRequestId, mRouteRequest, mCallback, aMsg));
        }
        
        private void postComputeRouteFinishWithSuccess() {
            // Success signals carry the original request, the filtered and reordered request, and
            // a fresh VgIRouteRefPtr built from mVgRoute.
            mStateMachine.sendBroadcast(new VMEComputeRouteFinishSignal(mRequestId, mRouteRequest, mCorrectedRouteRequest,
                            new VgIRouteRefPtr(mVgRoute), mCallback));
        }
        
        /**
         * Each failure branch sets msg and falls through to one error post at the end; only the
         * successful computation returns early after notifyRouteComputed.
         */
        private void requestRoute() {
            VgIRoutingNodeRefPtr routingDestinationNode;
            String msg = null;
            if (mRoutingSolver != null) {
                VgIRouteRequestParameters routeRequestParameters = new VgIRouteRequestParameters();
                
                // Get origin routing node.
                if (routable(mRouteRequest.getOrigin())) {
                    routeRequestParameters.setMOrigin(routingNode(mRouteRequest.getOrigin(), true));
                    VgIRoutingNodeRefPtrVector destinationVector = new VgIRoutingNodeRefPtrVector();
                    List<Object> validDestinations = new LinkedList<Object>();
                    // Get the list of VgIRoutingNodeRefPointer of the
                    // corresponding list of destinations
                    for (int i = 0; i < mRouteRequest.getDestinations().size(); i++) {
                        Object destination = mRouteRequest.getDestinations().get(i);
                        if (routable(destination)) {
                            boolean snapIfOff;
                            // This compares by identity with the last element, so any occurrence
                            // of that same object counts as last. The last destination snaps onto
                            // an edge unless the order is OPTIMAL; the others accept any node. For
                            // example, [A, B, C] with IN_ORDER snaps C onto an edge and A and B to
                            // any node, while OPTIMAL lets all three use any node.
                            if (destination == mRouteRequest.getDestinations().get(
                                            mRouteRequest.getDestinations().size() - 1)
                                            && mRouteRequest.getRouteDestinationOrder() != VMEComputeRouteInterface.RouteDestinationsOrder.OPTIMAL) {
                                snapIfOff = true;
                            } else {
                                snapIfOff = false;
                            }
                            
                            routingDestinationNode = routingNode(destination, snapIfOff);
                            destinationVector.add(routingDestinationNode);
                            validDestinations.add(destination);
                        }
                    }
                    // Update corrected request parameters
                    mCorrectedRouteRequest.removeAllDestinations();
                    mCorrectedRouteRequest.addDestinations(validDestinations);
                    // Complete routing request params with destinations
                    if (validDestinations.size() > 0) {
                        routeRequestParameters.setMDestinations(destinationVector);
                        routeRequestParameters.setMDestinationsOrder(VMERoutingUtils.getRouteDestinationOrder(mRouteRequest
                                        .getRouteDestinationOrder()));
                        // Set request type, modalities and attributes
                        routeRequestParameters.setMRequestType(VMERoutingUtils.getRouteRequestType(mRouteRequest
                                        .getRequestType()));
                        // Add global (from application parameters) modalities
                        // and attributes
                        if (mRouteRequest.isAccessible()) {
                            for (String attribute : mAppParams.mRoutingParams.mAccessibleRouteAttributes) {
                                routeRequestParameters.getMExcludedAttributes().insert(attribute);
                            }
                            for (String modality : mAppParams.mRoutingParams.mAccessibleRouteModalities) {
                                routeRequestParameters.getMExcludedModalities().insert(modality);
                            }
                        }
                        // Add modalities and attributes excluded through the
                        // setters of this component
                        for (String attribute : mExcludedAttributes) {
                            routeRequestParameters.getMExcludedAttributes().insert(attribute);
                        }
                        for (String modality : mExcludedModalities) {
                            routeRequestParameters.getMExcludedModalities().insert(modality);
                        }
                        // Compute
                        VgIRouteRefPtr pRoute = mRoutingSolver.computeRouteDirect(routeRequestParameters);
                        // Destroy pointers referenced by route request
                        // parameters.
                        routeRequestParameters.getMOrigin().set(null);
                        for (int i = 0; i < routeRequestParameters.getMDestinations().size(); i++) {
                            routeRequestParameters.getMDestinations().get(i).set(null);
                        }
                        // Returning here skips the failure post below, so exactly one finish
                        // signal is sent per task.
                        notifyRouteComputed(pRoute);
                        return;
                    } else {
                        msg = "Route failed: No valid destinations";
                    }
                } else {
                    msg = "Route failed: Origin not valid" + " \"" + mRouteRequest.getOrigin() + "\"";
                }
            } else {
                msg = "Route failed: Routing module not available.";
            }
            // Notify failure
            postComputeRouteFinishWithError(msg);
        }
        
        @Override
        public void run() {
            // Runs wherever the surface view executes its queued events, not on the thread that
            // handled the request signal.
            requestRoute();
        }
    }
    
    @SignalHandler(signal = VMEComputeRouteRequestSignal.class)
    public class ComputeRouteRequestHandler extends VgAfSignalHandler<VMEComputeRouteRequestSignal> {
        
        @Override
        public void handleSignal(VMEComputeRouteRequestSignal pSignal) {
            // Rejects at once with the same message requestRoute uses when the solver is missing,
            // so callers see one failure text for both paths.
            if (!mRoutingAvailable) {
                Log.w(TAG, "Routing not available");
                mStateMachine.sendBroadcast(new VMEComputeRouteFinishSignal(pSignal.mReceiverId, pSignal.mRouteRequest,
                                pSignal.mCallback, "Route failed: Routing module not available."));
                return;
            }
            RouteComputerThread task = new RouteComputerThread(pSignal.mReceiverId, pSignal.mRouteRequest, pSignal.mCallback);
            // The finish signal is broadcast later from the queued task, so this handler returns
            // before any route is computed.
            mVgSurfaceView.queueEvent(task);
        }
    }
    
    @SignalHandler(signal = VMEParametersLoadedSignal.class)
    public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal> {
        
        @Override
        public void handleSignal(VMEParametersLoadedSignal pSignal) {
            // mAppParams supplies the accessibility exclusions and mVenueLayout maps scenes to
            // routing layer names in both directions.
            mAppParams = pSignal.mAppParams;
            mVenueLayout = pSignal.mVenueLayout;
        }
    }
    
}
