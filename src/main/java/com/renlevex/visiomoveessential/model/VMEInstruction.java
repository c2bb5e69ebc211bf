package com.renlevex.visiomoveessential.model;

/**
 * VMEInstruction class
 */
public class VMEInstruction {

    public final String mText;
    public final int mIconResource;

    /**
     * Constructor
     *
     * @param text         Instruction Text
     * @param iconResource Resource of icon associated with instruction
     */
    public VMEInstruction(String text, int iconResource) {
        mText = text;
        mIconResource = iconResource;
    }

    /**
     * Constructor
     *
     * @param instruction Instruction object
     */
    public VMEInstruction(VMEInstruction instruction) {
        // Both fields are final. The text reference is shared, and String is immutable.
        mText = instruction.mText;
        mIconResource = instruction.mIconResource;
    }

}
