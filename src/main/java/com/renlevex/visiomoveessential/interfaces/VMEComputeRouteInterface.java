package com.renlevex.visiomoveessential.interfaces;

import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.model.VMEPosition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Origins and destinations are stored as Object and are expected to be either a VMEPosition or a
 * String place ID. The typed add and set overloads keep to this, but addDestinations and
 * replaceDestination accept any object.
 */
public interface VMEComputeRouteInterface {

    /**
     * Compute a route based on the data of a VMEPositionRequest and triggers the given
     * completion handler once the route computation is finished.
     *
     * @param routeRequest The RouteRequest.
     * @param completionHandler The completion Handler to synchronise the compute route asynchronous response.
     */
    void computeRoute(RouteRequest routeRequest, ComputeRouteCallback completionHandler);

    /**
     * Get all the attributes used in the routing engine. Attributes are used to filter results in
     * local search.
     *
     * @return List of attributes IDs or an empty list if no attribute was detected.
     */
    List<String> getAttributes();

    /**
     * Get all the modalities used in the routing engine.
     *
     * @return List of modality IDs or an empty list if no modality was detected.
     */
    List<String> getModalities();

    /**
     * Select all the modalities that are forbidden during a route calculation.
     *
     * @param modalities any array of modality IDs. This array can be empty.
     */
    void setExcludedModalities(List<String> modalities);

    /**
     * Select all the attributes that are forbidden during a route calculation.
     *
     * @param attributes any array of attribute IDs. This array can be empty.
     */
    void setExcludedAttributes(List<String> attributes);

    /**
     * An interface which represents a compute route callback
     */
    interface ComputeRouteCallback {
        /**
         * Handle the completion of route process.
         * @param mapView the view which performed the route.<br/>
         * @param request the route request which completed.<br/>
         * @param response the route response which completed.<br/>
         * @return true if the result of route indicates it has succeed and False otherwise.<br/>
         */
        boolean computeRouteDidFinish(VMEMapView mapView, RouteRequest request,
                                      RouteResult response);

        /**
         * Handle the failure of route process.
         * @param mapView the view which performed the route.<br/>
         * @param request the route request which completed.<br/>
         * @param errorMessage the error.<br/>
         */
        void computeRouteDidFail(VMEMapView mapView, RouteRequest request,
                                 String errorMessage);

    }

    /**
     * An enum of the different ordering reprensentation for the destinations.
     */
    enum RouteDestinationsOrder {
        /**
         * The meaning of each value is described on RouteRequest.setRouteDestinationOrder.
         */
        IN_ORDER,
        OPTIMAL,
        OPTIMAL_FINISH_ON_LAST,
        CLOSEST,
    }
    /**
     * An enum of the different type of way finding for the route.
     */
    enum RouteRequestType {
        SHORTEST,
        FASTEST
    }

    /**
     * This class contains the destinations and the information of the route.
     */
    class RouteResult{
        /**
         * The destinations
         */
        List<Object> mDestinations = new ArrayList<>();
        /**
         * The duration computed by route
         */
        private double  mDuration;
        /**
         * The length computed by route
         */
        private double mLength;

        /**
         * Initializes a newly created VMERouteResult
         * @param destinations list of destinations which could be of type VMEPosition or String
         * @param duration duration of the route
         * @param length length of the route
         */
        public RouteResult(Collection<Object> destinations, double duration, double length) {
            // Elements are copied into this result's own list, so later changes to the passed
            // collection do not affect it. The element objects themselves are shared, and a null
            // collection throws NullPointerException.
            for (Object destination : destinations){
                mDestinations.add(destination);
            }
            this.mDuration = duration;
            this.mLength = length;
        }

        /**
         * Gets the route destinations
         * @return destinations of the route result
         */
        public List<Object> getDestinations() {
            // Read-only view; add or remove on it throws UnsupportedOperationException.
            return Collections.unmodifiableList(mDestinations);
        }

        /**
         * Gets the route duration
         * @return duration of the route result
         */
        public double getDuration() {
            return mDuration;
        }

        /**
         * Gets the route length
         * @return length of the route result
         */
        public double getLength() {
            return mLength;
        }

        /**
         * Sets duration
         * @param duration to be set
         */
        public void setDuration(double duration) {
            this.mDuration = duration;
        }

        /**
         * Sets length
         * @param length to be set
         */
        public void setLength(double length) {
            this.mLength = length;
        }
    }

    class RouteRequest {
        /**
         * This list can contain VMEPosition and String VMEPlaceID
         */
        private List<Object> mDestinations;
        private RouteDestinationsOrder mDestinationOrder;
        /**
         * This object can be VMEPosition and String VMEPlaceID
         */
        private Object mOrigin;
        private RouteRequestType mRequestType;
        private boolean mIsAccessible;

        /**
         * Initialise a VMERouteRequest with default values: fastest route, destinations in order.
         */
        public RouteRequest(){
            // Also not accessible, because the two-argument constructor passes false.
            this(RouteRequestType.FASTEST, RouteDestinationsOrder.IN_ORDER);
        }

        /**
         *
         * @param routeRequest routeRequest to copy from.
         */
        public RouteRequest(VMEComputeRouteInterface.RouteRequest routeRequest){
            // Request type, destination order and the accessibility flag are copied as values.
            this(routeRequest.getRequestType(), routeRequest.getRouteDestinationOrder(), routeRequest.isAccessible());
            // The origin is the same object as in the source request, not a copy.
            mOrigin = routeRequest.getOrigin();
            // Each VMEPosition destination gets a new VMEPosition built from it, and Strings are
            // added as they are. Destinations of any other type are not carried over, so the copy
            // can be shorter than the source and indices can differ.
            for (Object destination: routeRequest.getDestinations()){
                if (destination instanceof VMEPosition){
                    VMEPosition position = (VMEPosition)destination;
                    mDestinations.add(new VMEPosition(position));
                }else if (destination instanceof String){
                    mDestinations.add(destination);
                }
            }
        }

        /**
         * Initialize a new instance of a VMERouteRequest. The destinations are not set.
         * @param requestType The type of route (shortest or fastest).
         * @param routeDestinationOrder The order to use for the destinations.
         */

        public RouteRequest(RouteRequestType requestType,
                            RouteDestinationsOrder routeDestinationOrder){
            this(requestType, routeDestinationOrder, false);
        }

        /**
         * Initialize a new instance of a VMERouteRequest. The destinations are not set.
         * @param requestType The type of route (shortest or fastest).
         * @param routeDestinationOrder The order to use for the destinations.
         * @param isAccessible The route pass only on accessible areas(lifts, stairways).
         */
        public RouteRequest(RouteRequestType requestType,
                            RouteDestinationsOrder routeDestinationOrder, boolean isAccessible){
            mIsAccessible = isAccessible;
            mDestinationOrder = routeDestinationOrder;
            mRequestType = requestType;

            // Destinations always start empty, and the origin stays null until setOrigin is
            // called.
            mDestinations = new LinkedList<>();
        }

        /**
         *
         * @param destination to add
         */
        public void addDestination(VMEPosition destination){
            mDestinations.add(destination);
        }

        /**
         *
         * @param destination to add
         */
        public void addDestination(String destination){
            mDestinations.add(destination);
        }

        /**
         *
         * @param destinations the list of destinations. Each destination can be string place ID or a VMEPosition
         */
        public void addDestinations(Collection<Object> destinations){
            // Element types are not checked here. A null collection throws NullPointerException.
            mDestinations.addAll(destinations);
        }

        /**
         *
         * @return the list of route destinations
         */
        public List<Object> getDestinations(){
            // Read-only view that reflects later changes made through this request's own methods.
            return Collections.unmodifiableList(mDestinations);
        }

        /**
         *
         * @return the object of origin
         */
        public Object getOrigin(){
            return mOrigin;
        }

        /**
         *
         * @return the route request type
         */
        public RouteRequestType getRequestType(){
            return mRequestType;
        }

       /**
         *
         * @return the order type of destination
         */
        public RouteDestinationsOrder getRouteDestinationOrder(){
            return  mDestinationOrder;
        }

        /**
         *
         * @return a boolean which indicates if the route passes only on accessible areas
         */
        public boolean isAccessible(){
            return  mIsAccessible;
        }

        /**
         * Remove all destinations linked to the route request.
         */
        public void removeAllDestinations(){
            mDestinations.clear();
        }

        /**
         *
         * @param index index of the destination to remove
         */
        public void removeDestinationAtIndex(int index){
            // The int argument selects remove-by-index, not remove-by-object. An index outside
            // 0..size-1 throws IndexOutOfBoundsException, and later destinations shift down by
            // one.
            mDestinations.remove(index);
        }

        /**
         *
         * @param index The index of destination to replace.
         * @param destination to set
         */
        public void replaceDestination(int index, Object destination){
            // Replaces in place without changing the count or checking the element type; an
            // out-of-range index throws IndexOutOfBoundsException.
            mDestinations.set(index, destination);
        }

        /**
         *
         * @param accessible <br/><strong>True</strong> - the route pass only on accessible areas (lifts, stairways).<br/>
         *              <strong>False</strong> -  the route will pass on stairways when there isn't any lift in the path (so there is no time penalty for the lift doors).<br/>
         *              Note that if there isn't any lift or even if accessibility is not set in the map metadata, there is no difference between both modes.
         */
        public void setAccessible(boolean accessible){
            mIsAccessible = accessible;
        }

        /**
         *
         * @param position the VMEPosition which indicates the origin
         */
        public void setOrigin(VMEPosition position){
            mOrigin = position;
        }

        /**
         *
         * @param placeID the String place ID which indicates the origin
         */
        public void setOrigin(String placeID){
            mOrigin = placeID;
        }

        /**
         *
         * @param type The type of route. Default is <strong>FASTEST</strong>
         */
        public void setRequestType(RouteRequestType type){
            this.mRequestType = type;
        }

        /**
         *
         *<br/><strong>IN_ORDER</strong> : The ultimate destination is the last one in the collection and the stops are traversed in the order.<br/>
         *<br/><strong>OPTIMAL</strong> : The ultimate destination is the last one in the collection and the route computation minimise the overall path.<br/>
         *<br/><strong>OPTIMAL_FINISH_ON_LAST</strong> : The ultimate destination is omitted and the route will finish exactly on density layer containing the last destination.<br/>
         *<br/><strong>CLOSEST</strong> : Places given as destinations are interpreted as alternative, it means that the destination closest is reached.<br/>
         *@param order  The order to use for the destinations. Default is in order.
         *<br/>
         */
        public void setRouteDestinationOrder(RouteDestinationsOrder order){
            this.mDestinationOrder = order;
        }
    }
}
