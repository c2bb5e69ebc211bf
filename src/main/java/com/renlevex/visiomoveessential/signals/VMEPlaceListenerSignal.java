package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.interfaces.VMEPlaceListener;

/**
 * Signal used to set the place listener of the map view.
 */
@Signal(name = "PlaceListener")
public class VMEPlaceListenerSignal extends AbstractSignal {
    public VMEMapView mMapView;
    public VMEPlaceListener mPlaceListener;

    /**
     * Constructs a VMEPlaceListenerSignal.
     *
     * @param mapView       The map view
     * @param placeListener The listener, may be null
     */
    public VMEPlaceListenerSignal(VMEMapView mapView, VMEPlaceListener placeListener) {
        mMapView = mapView;
        mPlaceListener = placeListener;
    }
}
