package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.components.VMEManipulator;

/**
 * Signal sent once the camera manipulator is ready.
 */
@Signal(name = "ManipulatorReady")
public class VMEManipulatorReadySignal extends AbstractSignal {
    public VMEManipulator mManipulator;

    /**
     * Constructs a VMEManipulatorReadySignal.
     *
     * @param manipulator The manipulator
     */
    public VMEManipulatorReadySignal(VMEManipulator manipulator) {
        mManipulator = manipulator;
    }
}
