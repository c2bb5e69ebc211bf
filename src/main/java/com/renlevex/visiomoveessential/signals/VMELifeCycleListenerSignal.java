package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.interfaces.VMELifeCycleListener;

/**
 * Signal used to set the life cycle listener of the map view.
 */
@Signal(name = "LifeCycleListener")
public class VMELifeCycleListenerSignal extends AbstractSignal {
    public VMEMapView mMapView;
    public VMELifeCycleListener mLifeCycleListener;

    /**
     * Constructs a VMELifeCycleListenerSignal.
     *
     * @param mapView           The map view
     * @param lifeCycleListener The listener, may be null
     */
    public VMELifeCycleListenerSignal(VMEMapView mapView, VMELifeCycleListener lifeCycleListener) {
        mMapView = mapView;
        mLifeCycleListener = lifeCycleListener;
    }
}
