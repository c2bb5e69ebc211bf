package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Signal sent when the location tracker has been enabled or disabled.
 */
@Signal(name = "LocationTrackerState")
public class VMELocationTrackerStateSignal extends AbstractSignal {
    public boolean mEnabled;

    /**
     * Constructs a VMELocationTrackerStateSignal.
     *
     * @param enabled true if the tracker is enabled
     */
    public VMELocationTrackerStateSignal(boolean enabled) {
        mEnabled = enabled;
    }
}
