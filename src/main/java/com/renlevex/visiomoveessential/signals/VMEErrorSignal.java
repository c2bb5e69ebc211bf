package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Signal sent when an error prevents the map from being displayed.
 */
@Signal(name = "Error")
public class VMEErrorSignal extends AbstractSignal {
    public String mMessage;

    /**
     * Constructs a VMEErrorSignal.
     *
     * @param message The error message to display
     */
    public VMEErrorSignal(String message) {
        mMessage = message;
    }
}
