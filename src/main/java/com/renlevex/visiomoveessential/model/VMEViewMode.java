package com.renlevex.visiomoveessential.model;

/**
 * The way the venue is displayed: the global (outdoor) view of the venue, or the floors of a building.
 */
public enum VMEViewMode {
    UNKNOWN,
    GLOBAL,
    FLOOR
}
