/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgFontManager: the engine's text settings.
 */
package com.renlevex.libVisioMove;

public class VgFontManager {
    int mFontDpi = 160;

    VgFontManager() {
    }

    public void setFontDpi(int pDpi) {
        mFontDpi = pDpi;
    }
}
