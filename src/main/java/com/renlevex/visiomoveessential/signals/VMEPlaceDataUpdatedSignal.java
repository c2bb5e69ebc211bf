package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.model.VMEPlace;

/**
 * Signal sent when a place has been updated.
 */
@Signal(name = "PlaceDataUpdated")
public class VMEPlaceDataUpdatedSignal extends AbstractSignal {
    public VMEPlace mPlace;

    /**
     * Constructs a VMEPlaceDataUpdatedSignal.
     *
     * @param place The place updated
     */
    public VMEPlaceDataUpdatedSignal(VMEPlace place) {
        mPlace = place;
    }
}
