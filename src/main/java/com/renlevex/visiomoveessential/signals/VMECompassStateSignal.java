package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Signal sent when the compass has been enabled or disabled.
 */
@Signal(name = "CompassState")
public class VMECompassStateSignal extends AbstractSignal {
    public boolean mEnabled;

    /**
     * Constructs a VMECompassStateSignal.
     *
     * @param enabled true if the compass is enabled
     */
    public VMECompassStateSignal(boolean enabled) {
        mEnabled = enabled;
    }
}
