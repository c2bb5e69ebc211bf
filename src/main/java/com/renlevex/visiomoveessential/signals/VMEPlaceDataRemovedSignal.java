package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.model.VMEPlace;

/**
 * Signal sent when a place has been removed.
 */
@Signal(name = "PlaceDataRemoved")
public class VMEPlaceDataRemovedSignal extends AbstractSignal {
    public VMEPlace mPlace;

    /**
     * Constructs a VMEPlaceDataRemovedSignal.
     *
     * @param place The place removed
     */
    public VMEPlaceDataRemovedSignal(VMEPlace place) {
        mPlace = place;
    }
}
