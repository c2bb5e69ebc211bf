package com.renlevex.visiomoveessential.utils;

import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgLineDescriptorRefPtr;
import com.renlevex.libVisioMove.VgLineRefPtr;

import java.util.List;

/**
 * Creates the lines that draw a route track on the map.
 * Must be used on the GL thread.
 */
public class VMERouteStyler {

    /**
     * Length of one repetition of the track texture, in route widths.
     */
    static final double sTextureLengthInWidths = 4.0;

    /**
     * The style of a route track.
     */
    public static class RouteStyleParameters {
        /** Texture of the track. */
        public VgITextureRefPtr mTrackBase;
        /** Width of the track, in meters. */
        public double mWidth;
        /** Whether the ends of the track are rounded. */
        public boolean mHaveCaps;
    }

    private VgIApplication mVgApplication;
    private VMEPositionUtils mPositionUtils;

    public VMERouteStyler(VgIApplication vgApplication, VMEPositionUtils positionUtils) {
        mVgApplication = vgApplication;
        mPositionUtils = positionUtils;
    }

    /**
     * Creates the lines of a track along the positions of the line descriptor, styled with the
     * parameters, and adds them to lines. A track of less than two positions draws nothing.
     *
     * @param parameters the style of the track
     * @param lineDescriptor the descriptor holding the positions of the track
     * @param lines receives the lines created
     */
    public void styleRoute(RouteStyleParameters parameters, VgLineDescriptorRefPtr lineDescriptor,
                           List<VgLineRefPtr> lines) {
        if (lineDescriptor.getMPositions().size() < 2) {
            return;
        }
        lineDescriptor.setMWidth((float) parameters.mWidth);
        lineDescriptor.setMTexture(parameters.mTrackBase);
        lineDescriptor.setMTextureSize((float) textureSize(parameters.mWidth,
                mPositionUtils.getVectorLength(lineDescriptor.getMPositions())));
        lineDescriptor.setMHaveCaps(parameters.mHaveCaps);

        VgLineRefPtr line = mVgApplication.editEngine().editInstanceFactory().instantiate(lineDescriptor);
        if (line != null && line.isValid()) {
            lines.add(line);
        }
    }

    /**
     * The texture length closest to sTextureLengthInWidths widths that repeats a whole number of
     * times along the track, so that the pattern is not cut at its end.
     */
    private static double textureSize(double width, double trackLength) {
        double textureLength = width * sTextureLengthInWidths;
        long repetitions = Math.max(1, Math.round(trackLength / textureLength));
        return trackLength > 0 ? trackLength / repetitions : textureLength;
    }
}
