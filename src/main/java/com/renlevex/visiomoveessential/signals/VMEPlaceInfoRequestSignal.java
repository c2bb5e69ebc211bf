package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.model.VMEPosition;

/**
 * Signal used to request the display of a place's info.
 */
@Signal(name = "PlaceInfoRequest")
public class VMEPlaceInfoRequestSignal extends AbstractSignal {
    public String mPlaceId;
    public VMEPosition mPosition;

    /**
     * Constructs a VMEPlaceInfoRequestSignal.
     *
     * @param placeId  The identifier of the place
     * @param position The position of the place, null to use the place's own
     */
    public VMEPlaceInfoRequestSignal(String placeId, VMEPosition position) {
        mPlaceId = placeId;
        mPosition = position;
    }
}
