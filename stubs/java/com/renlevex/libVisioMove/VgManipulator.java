/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgManipulator: a camera manipulator ("2D": the user's pans and zooms, kept within its boundaries: the point the
 * camera looks at within their longitudes and latitudes, the camera's altitude within theirs).
 */
package com.renlevex.libVisioMove;

public class VgManipulator {
    final String mName;
    VgPosition mMinimum;
    VgPosition mMaximum;

    VgManipulator(String pName) {
        mName = pName;
    }

    /** The box (longitude, latitude, altitude) the camera is kept in; false before a map is loaded. */
    public boolean getBoundaries(VgPosition pMinimum, VgPosition pMaximum) {
        if (mMinimum == null) {
            return false;
        }
        pMinimum.assign(mMinimum);
        pMaximum.assign(mMaximum);
        return true;
    }

    /** Bounds the camera to the box around pBoundaries, from their altitude up to the current maximum altitude. */
    public void setBoundaries(VgPositionVector pBoundaries, boolean pIsPolygon) {
        if (pBoundaries.size() == 0) {
            return;
        }
        double lMinLon = Double.POSITIVE_INFINITY, lMinLat = Double.POSITIVE_INFINITY, lMinAlt = Double.POSITIVE_INFINITY;
        double lMaxLon = Double.NEGATIVE_INFINITY, lMaxLat = Double.NEGATIVE_INFINITY;
        for (VgPosition iPosition : pBoundaries.mItems) {
            VgPosition lPosition = VgPositionToolbox.wgs84(iPosition);
            lMinLon = Math.min(lMinLon, lPosition.mXOrLongitude);
            lMaxLon = Math.max(lMaxLon, lPosition.mXOrLongitude);
            lMinLat = Math.min(lMinLat, lPosition.mYOrLatitude);
            lMaxLat = Math.max(lMaxLat, lPosition.mYOrLatitude);
            lMinAlt = Math.min(lMinAlt, lPosition.mZOrAltitude);
        }
        double lMaxAlt = mMaximum != null ? mMaximum.mZOrAltitude : Double.POSITIVE_INFINITY;
        mMinimum = new VgPosition(lMinLon, lMinLat, lMinAlt);
        mMaximum = new VgPosition(lMaxLon, lMaxLat, Math.max(lMaxAlt, lMinAlt));
    }

    /**
     * A drag from one normalised screen point to the other (the map point under the first comes under the second) and
     * a pinch (the camera's altitude times pZoom), the heading and pitch kept.
     */
    void manipulate(VgICamera pCamera, double pFromX, double pFromY, double pToX, double pToY, double pZoom) {
        if (mMinimum == null) {
            return;
        }
        VgPosition lFocus = new VgPosition();
        pCamera.pickGeographicPoint(0.5 + pFromX - pToX, 0.5 + pFromY - pToY, lFocus);
        lFocus.mXOrLongitude = Math.min(Math.max(lFocus.mXOrLongitude, mMinimum.mXOrLongitude), mMaximum.mXOrLongitude);
        lFocus.mYOrLatitude = Math.min(Math.max(lFocus.mYOrLatitude, mMinimum.mYOrLatitude), mMaximum.mYOrLatitude);
        double lAltitude = Math.min(Math.max(pCamera.mPosition.mZOrAltitude * pZoom, mMinimum.mZOrAltitude),
                mMaximum.mZOrAltitude);
        VgPositionVector lFocusVector = new VgPositionVector();
        lFocusVector.add(lFocus);
        pCamera.setViewpoint(pCamera.getViewpointFromPositions(lFocusVector, 0, 0, 0, 0, pCamera.mPitch, pCamera.mHeading,
                lAltitude, lAltitude));
    }
}
