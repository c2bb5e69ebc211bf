package com.renlevex.visiomoveessential.interfaces;

import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.model.VMEPosition;

/**
 * A listener class for the places of the MapView.
 */
public abstract class VMEPlaceListener {

    /**
     * Called when a place has been selected on the map, by a tap or a click.
     * @param mapView The map view on which the selection has been made.
     * @param placeID The ID of the selected place.
     * @param position The position where the selection has been made on the map. May be null.
     * @return true to consume the selection: the place info is then not displayed.
     */
    public boolean mapDidSelectPlace(VMEMapView mapView, String placeID, VMEPosition position) {
        return false;
    }
}
