package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.interfaces.VMEMapListener;

/**
 * Signal used to set the map listener of the map view.
 */
@Signal(name = "MapListener")
public class VMEMapListenerSignal extends AbstractSignal {
    public VMEMapView mMapView;
    public VMEMapListener mMapListener;

    /**
     * Constructs a VMEMapListenerSignal.
     *
     * @param mapView     The map view
     * @param mapListener The listener, may be null
     */
    public VMEMapListenerSignal(VMEMapView mapView, VMEMapListener mapListener) {
        mMapView = mapView;
        mMapListener = mapListener;
    }
}
