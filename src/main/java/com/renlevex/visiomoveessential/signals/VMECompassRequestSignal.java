package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Signal used to enable or disable the compass.
 */
@Signal(name = "CompassRequest")
public class VMECompassRequestSignal extends AbstractSignal {
    public boolean mEnable;

    /**
     * Constructs a VMECompassRequestSignal.
     *
     * @param enable true to enable the compass, false to disable it
     */
    public VMECompassRequestSignal(boolean enable) {
        mEnable = enable;
    }
}
