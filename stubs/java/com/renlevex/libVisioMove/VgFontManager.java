/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgFontManager: the engine's text settings: the screen density and the font of the map's texts, loaded by the
 * device from the app's assets (fonts/<name>.ttf or .otf, as the app's own fonts are); none set: the map's own.
 */
package com.renlevex.libVisioMove;

import android.graphics.Typeface;

public class VgFontManager {
    private final VgEngine mEngine;
    int mFontDpi = 160;
    String mFont;

    VgFontManager(VgEngine pEngine) {
        mEngine = pEngine;
    }

    public void setFontDpi(int pDpi) {
        mFontDpi = pDpi;
    }

    /** Sets the font of the map's texts ("": the map's own again); false, the font kept, when the device can't load it. */
    public boolean setFont(String pName) {
        if (!pName.isEmpty() && !loads("fonts/" + pName + ".ttf") && !loads("fonts/" + pName + ".otf")) {
            return false;
        }
        mFont = pName.isEmpty() ? null : pName;
        mEngine.sceneChanged();
        return true;
    }

    private boolean loads(String pAsset) {
        try {
            Typeface.createFromAsset(mEngine.mSurface.getContext().getAssets(), pAsset);
            return true;
        } catch (RuntimeException e) {
            return false; // not in the assets, or not a font the device can load
        }
    }
}
