/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgILicenseManager: the engine's version strings (no licence check is made by the stand-in).
 */
package com.renlevex.libVisioMove;

public class VgILicenseManager {
    public static String staticGetVersion() {
        return "2.3.0";
    }

    public static String staticGetMinimumDataSDKVersion() {
        return "2.1.3";
    }
}
