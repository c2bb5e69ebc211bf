package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.model.VMEInstruction;

import java.util.List;

/**
 * Signal sent when instructions have been generated.
 */
@Signal(name = "InstructionsGenerated")
public class VMEInstructionsGeneratedSignal extends AbstractSignal {
    public List<VMEInstruction> mInstructions;

    /**
     * Constructs a VMEInstructionsGeneratedSignal.
     *
     * @param instructions The calculated instructions
     */
    public VMEInstructionsGeneratedSignal(List<VMEInstruction> instructions) {
        // Stores the caller's list itself, so changes made to it after sending are visible to
        // receivers.
        mInstructions = instructions;
    }
}
