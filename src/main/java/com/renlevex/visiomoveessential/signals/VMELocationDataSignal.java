package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.model.VMELocation;

/**
 * Signal providing the user's location.
 */
@Signal(name = "LocationData")
public class VMELocationDataSignal extends AbstractSignal {
    public VMELocation mLocation;

    /**
     * Constructs a VMELocationDataSignal.
     *
     * @param location The location, null if it is unknown
     */
    public VMELocationDataSignal(VMELocation location) {
        mLocation = location;
    }
}
