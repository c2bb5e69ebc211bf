package com.renlevex.visiomoveessential.utils;

/**
 * VisioMoveEssential global constants
 */
public class VMEConstants {
    /**
     * Precision value to compare decimal degree numbers
     * This value represents more or less a margin of 0.1 meters in ground
     */
    public static double DECIMAL_DEGREES_PRECISION = 0.000001d;
}
