package com.renlevex.visiomoveessential.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Formats route durations and lengths for display, with the numbers written in the locale of the
 * context.
 */
public class VMEUnitFormatter {
    private final Locale mLocale;

    public VMEUnitFormatter(Context context) {
        mLocale = context.getResources().getConfiguration().locale;
    }

    /**
     * @param seconds a duration in seconds
     * @return "&lt; 1 min" under a minute, "12 min" under an hour, "1 h 05 min" from an hour on
     */
    public String stringFromSeconds(double seconds) {
        long minutes = Math.round(seconds / 60.0);
        if (minutes < 1) {
            return "< 1 min";
        }
        if (minutes < 60) {
            return String.format(mLocale, "%d min", minutes);
        }
        return String.format(mLocale, "%d h %02d min", minutes / 60, minutes % 60);
    }

    /**
     * @param meters a length in meters
     * @return "350 m" under a kilometer, "1.2 km" from a kilometer on
     */
    public String stringFromMeters(double meters) {
        long roundedMeters = Math.round(meters);
        if (roundedMeters < 1000) {
            return String.format(mLocale, "%d m", roundedMeters);
        }
        return String.format(mLocale, "%.1f km", meters / 1000.0);
    }
}
