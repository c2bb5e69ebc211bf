package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.model.VMEPlace;

/**
 * Signal sent when a place has been added.
 */
@Signal(name = "PlaceDataAdded")
public class VMEPlaceDataAddedSignal extends AbstractSignal {
    public VMEPlace mPlace;

    /**
     * Constructs a VMEPlaceDataAddedSignal.
     *
     * @param place The place added
     */
    public VMEPlaceDataAddedSignal(VMEPlace place) {
        mPlace = place;
    }
}
