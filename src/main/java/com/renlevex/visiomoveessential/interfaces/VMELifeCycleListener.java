package com.renlevex.visiomoveessential.interfaces;

import com.renlevex.visiomoveessential.VMEMapView;

/**
 * A listener class for the life cycle events of the MapView.
 */
public abstract class VMELifeCycleListener {

    /**
     * Called when the map engine has been initialized.
     * @param mapView The map view.
     */
    public void mapDidInitializeEngine(VMEMapView mapView) {

    }

    /**
     * Called when the map has been loaded.
     * @param mapView The map view that has been loaded.
     */
    public void mapDidLoad(VMEMapView mapView) {

    }

    /**
     * Called when the map view displays the map again.
     * @param mapView The map view.
     */
    public void mapDidGainFocus(VMEMapView mapView) {

    }

    /**
     * Called when a route is displayed.
     * @param mapView The map view.
     * @param routeResult The route displayed.
     */
    public void mapDidDisplayRoute(VMEMapView mapView, VMEComputeRouteInterface.RouteResult routeResult) {

    }

    /**
     * Called when the info of a place is displayed.
     * @param mapView The map view.
     * @param placeID The ID of the place.
     */
    public void mapDidDisplayPlaceInfo(VMEMapView mapView, String placeID) {

    }

    /**
     * Called when the search view is displayed.
     * @param mapView The map view.
     */
    public void mapDidDisplaySearch(VMEMapView mapView) {

    }

    /**
     * Called when the route setup view is displayed.
     * @param mapView The map view.
     */
    public void mapDidDisplayRouteSetup(VMEMapView mapView) {

    }

    /**
     * Called when the places are available and can be updated.
     * @param mapView The map view.
     */
    public void mapReadyForPlaceUpdate(VMEMapView mapView) {

    }
}
