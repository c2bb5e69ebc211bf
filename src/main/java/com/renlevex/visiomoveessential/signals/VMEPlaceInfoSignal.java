package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.model.VMEPosition;

/**
 * Signal sent when a place's info is to be displayed.
 */
@Signal(name = "PlaceInfo")
public class VMEPlaceInfoSignal extends AbstractSignal {
    public String mPlaceID;
    public VMEPosition mPosition;

    /**
     * Constructs a VMEPlaceInfoSignal.
     *
     * @param placeID  The identifier of the place
     * @param position The position of the place
     */
    public VMEPlaceInfoSignal(String placeID, VMEPosition position) {
        mPlaceID = placeID;
        mPosition = position;
    }
}
