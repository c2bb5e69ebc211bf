package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;

/**
 * Signal sent once the position utils are ready.
 */
@Signal(name = "PositionUtilsReady")
public class VMEPositionUtilsReadySignal extends AbstractSignal {
    public VMEPositionUtils mPositionUtils;

    /**
     * Constructs a VMEPositionUtilsReadySignal.
     *
     * @param positionUtils The position utils
     */
    public VMEPositionUtilsReadySignal(VMEPositionUtils positionUtils) {
        mPositionUtils = positionUtils;
    }
}
