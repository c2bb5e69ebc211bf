package com.renlevex.visiomoveessential.interfaces;

/**
 * Interface to control the views displayed over the map.
 */
public interface VMEViewControlInterface {

    /**
     * @return true if the selector view is visible.
     */
    boolean getSelectorViewVisible();

    /**
     * Sets whether the selector view is visible.
     * @param visible true to show the selector view.
     */
    void setSelectorViewVisible(boolean visible);
}
