package com.renlevex.visiomoveessential.utils;

import com.renlevex.visiomoveessential.model.VMELocation;

public class VMELocationUpdateAcceptanceFrequency implements VMELocationUpdateAcceptanceStrategy {

    //=== Private Attributes -------------------------------------------------------------------------------------------------------------------------------------

    private static final long kMinLocationUpdateIntervalMillis = 1000L;
    /**
     * Starts at 0, so the first call is always accepted.
     */
    private Long mAcceptedLocationUpdateMillis = 0L;

    //=== Public Overriding Methods ------------------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean accept(VMELocation location) {
        boolean accepted = false;
        // Accept only if the minimum interval has elapsed since the last accepted update
        if (System.currentTimeMillis() > mAcceptedLocationUpdateMillis + kMinLocationUpdateIntervalMillis) {
            accepted = true;

            // Update time stamp
            mAcceptedLocationUpdateMillis = System.currentTimeMillis();
        }
        return accepted;
    }

}
