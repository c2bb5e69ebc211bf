package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Signal used to request a navigation instruction to become the current one.
 */
@Signal(name = "InstructionRequest")
public class VMEInstructionRequestSignal extends AbstractSignal {
    public long mInstructionIndex;

    /**
     * Constructs a VMEInstructionRequestSignal.
     *
     * @param instructionIndex The index of the requested instruction
     */
    public VMEInstructionRequestSignal(long instructionIndex) {
        mInstructionIndex = instructionIndex;
    }
}
