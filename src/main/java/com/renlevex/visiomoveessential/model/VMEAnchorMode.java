package com.renlevex.visiomoveessential.model;

/**
 * VMEAnchorMode enum
 *
 * Defines anchor mode
 */
public enum VMEAnchorMode {
    /**
     * Anchor: top left
     */
    TOP_LEFT,
    /**
     * Anchor: top center
     */
    TOP_CENTER,
    /**
     * Anchor: top right
     */
    TOP_RIGHT,
    /**
     * Anchor: center left
     */
    CENTER_LEFT,
    /**
     * Anchor: center
     */
    CENTER,
    /**
     * Anchor: center right
     */
    CENTER_RIGHT,
    /**
     * Anchor: bottom left
     */
    BOTTOM_LEFT,
    /**
     * Anchor: bottom center
     */
    BOTTOM_CENTER,
    /**
     * Anchor: bottom right
     */
    BOTTOM_RIGHT
}
