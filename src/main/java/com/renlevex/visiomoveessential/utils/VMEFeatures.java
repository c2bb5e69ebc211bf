package com.renlevex.visiomoveessential.utils;

/**
 * VisioMoveEssential feature switches
 */
public class VMEFeatures {
    /**
     * When enabled, places are shown on the map with their icon (when they have no name) and
     * static places are not created from the localized place data.
     */
    public static final boolean PLACE_ICON_DISPLAY_FEATURE = false;
}
