package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Signal used to enable or disable the location tracker.
 */
@Signal(name = "LocationTrackerRequest")
public class VMELocationTrackerRequestSignal extends AbstractSignal {
    public boolean mEnable;

    /**
     * Constructs a VMELocationTrackerRequestSignal.
     *
     * @param enable true to enable the tracker, false to disable it
     */
    public VMELocationTrackerRequestSignal(boolean enable) {
        mEnable = enable;
    }
}
