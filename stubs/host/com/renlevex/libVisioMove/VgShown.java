/*
 * Not a stand-in: reads back what the libVisioMove stand-in (stubs/java/com/renlevex/libVisioMove) shows, for the start
 * and the tests (the SDK never reads these): the colour on a place, the layer of a point, where a place is on screen,
 * the font of the map's texts.
 */
package com.renlevex.libVisioMove;

import java.util.Locale;

public final class VgShown {

    private VgShown() {
    }

    /** The top colour shown on a place, "#rrggbb", or null when it has its own. */
    public static String placeColor(VgIApplication pApplication, String pID) {
        VgPlaceColorDescriptor lColor = pApplication.editMapModule().mPlaceColors.get(pID);
        if (lColor == null || lColor.mTopColor == null) {
            return null;
        }
        return String.format(Locale.ROOT, "#%02x%02x%02x", Math.round(lColor.mTopColor.mRed * 255),
                Math.round(lColor.mTopColor.mGreen * 255), Math.round(lColor.mTopColor.mBlue * 255));
    }

    /** The layer of the first point shown at that z-index (e.g. the user's location pin), or null. */
    public static String pointLayer(VgIApplication pApplication, int pZIndex) {
        for (VgIGeometry iGeometry : pApplication.mEngine.sceneGeometries()) {
            if (iGeometry instanceof VgPoint && iGeometry.mZIndex == pZIndex && iGeometry.mLayer != null) {
                return iGeometry.mLayer.getName();
            }
        }
        return null;
    }

    /** Where a place's centre is on a view of that size, in pixels. */
    public static float[] onScreen(VgIApplication pApplication, String pID, int pWidth, int pHeight) {
        VgPOIDescriptor lPlace = new VgPOIDescriptor();
        pApplication.editMapModule().queryPOIDescriptor(pID, lPlace);
        double[] lX = new double[1];
        double[] lY = new double[1];
        pApplication.editEngine().editCamera().projectOnScreen(lPlace.getMCenter(), lX, lY, new double[1]);
        return new float[]{(float) (lX[0] * pWidth), (float) ((1 - lY[0]) * pHeight)};
    }

    /** The font the map's texts are shown in, or null for the map's own. */
    public static String font(VgIApplication pApplication) {
        return pApplication.editEngine().editFontManager().mFont;
    }
}
