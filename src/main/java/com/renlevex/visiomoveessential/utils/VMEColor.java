package com.renlevex.visiomoveessential.utils;

import android.graphics.Color;

import androidx.annotation.ColorInt;

import com.renlevex.libVisioMove.VgColor;

/**
 * Utility class for converting colors between integer/hex format and a vector of floats format.
 * It also provides handy helper methods to derive darker and lighter versions of a base color.
 */
public class VMEColor {

    /**
     * Indices into the float[3] that Color.colorToHSV fills.
     */
    private static final int kHue = 0;
    private static final int kSaturation = 1;
    private static final int kValue = 2;

    /**
     * Convert a {@link String} that represents an hex color code into an {@link
     * Color} element.
     *
     * @param hexColorCode of the color to convert. The color should be codified
     *                     using the preface '#'. E.g. "#FFFF00"
     * @return A {@link Color}
     */
    @ColorInt
    public static int colorFromHexColorCode(String hexColorCode) {

        return Color.parseColor(hexColorCode);
    }

    /**
     * Given a {@link Color}, return a darker shade of that color.
     *
     * @param color to derive the darker shade
     * @return a {@link Color} corresponding to a darker shade of the input color.
     */
    @ColorInt
    public static int darkerColor(@ColorInt int color) {

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        // Brightness drops to 60%, for example value 0.5 becomes 0.3. Hue and saturation are kept.
        // Alpha is lost, because HSVToColor(float[]) returns an opaque color.
        hsv[kValue] *= 0.60f;

        return Color.HSVToColor(hsv);
    }

    /**
     * Given an Android's color, get the corresponding vector of floats representing the color.
     *
     * @param color to convert into the correspondent vector of floats.
     * @return a {@link VgColor} resembling the given Android's color.
     */
    public static VgColor getColor(@ColorInt int color) {

        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);

        // Each channel maps from 0..255 to 0..1, for example 128 gives about 0.502. Alpha is
        // ignored.
        return new VgColor(
                (float) red / 255.0f,
                (float) green / 255.0f,
                (float) blue / 255.0f);
    }

    /**
     * Convert an Android's color into an hex color code preceded by '#'.
     * The hexadecimal codification used is RGB.
     *
     * @param color to convert
     * @return A {@link String} that represents the hex color code of the specified color.
     */
    public static String hexColorCode(@ColorInt int color) {
        // The mask drops alpha, so 0x80FF0000 gives "#FF0000". %06X keeps leading zeros, so
        // 0xFF0000FF gives "#0000FF".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * Given a {@link Color}, return a lighter shade of that color.
     *
     * @param color to derive the lighter shade
     * @return a {@link Color} corresponding to a lighter shade of the input color.
     */
    @ColorInt
    public static int lighterColor(@ColorInt int color) {

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        // Brightness rises by 30% with a cap of 1.0: 0.5 becomes 0.65 and 0.9 becomes 1.0. Black
        // (value 0) stays black.
        hsv[kValue] = Math.min(hsv[kValue] * 1.3f, 1.0f);

        return Color.HSVToColor(hsv);
    }
}
