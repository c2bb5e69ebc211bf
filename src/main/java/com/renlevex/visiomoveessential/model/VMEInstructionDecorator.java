package com.renlevex.visiomoveessential.model;

/**
 * VMEInstructionDecorator class
 */

public class VMEInstructionDecorator {
    /**
     * Disposes C++ reference holdings to prevent memory leaks.
     */
    public void dispose() {
        // Implement in sub-class if needed
    }

    /**
     * Updates the decorator.
     *
     * @param visibleFloors visible floors
     */
    public void update(int visibleFloors) {
        // Implement in sub-class if needed
    }

    /**
     * Sets the visibility of this decorator.
     *
     * @param aVisible Whether the decorator should be visible or hidden.
     */
    public void setVisible(boolean aVisible) {
        // Implement in sub-class if needed
    }
}
