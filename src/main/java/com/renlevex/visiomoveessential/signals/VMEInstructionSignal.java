package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Signal sent when the current navigation instruction has changed.
 */
@Signal(name = "Instruction")
public class VMEInstructionSignal extends AbstractSignal {
    public long mInstructionIndex;
    public long mPreviousInstructionIndex;

    /**
     * Constructs a VMEInstructionSignal.
     *
     * @param instructionIndex         The index of the current instruction
     * @param previousInstructionIndex The index of the previous instruction
     */
    public VMEInstructionSignal(long instructionIndex, long previousInstructionIndex) {
        mInstructionIndex = instructionIndex;
        mPreviousInstructionIndex = previousInstructionIndex;
    }
}
