/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgPositionToolbox: conversions between WGS84 and the scene SRS (a flat local frame, metres east/north/up
 * from the dataset's centre), distances in metres, headings in degrees clockwise from north, point in polygon.
 */
package com.renlevex.libVisioMove;

public class VgPositionToolbox {
    static final double METRES_PER_DEGREE = 6378137.0 * Math.PI / 180.0;

    private final VgEngine mEngine;

    VgPositionToolbox(VgEngine pEngine) {
        mEngine = pEngine;
    }

    public VgSRSConstRefPtr getSceneSRS() {
        return new VgSRSConstRefPtr(mEngine.sceneSRS());
    }

    /** Converts pPosition in place into pSRS (null or a null reference: WGS84). */
    public void geoConvert(VgPosition pPosition, VgSRSConstRefPtr pSRS) {
        VgSRS lTarget = pSRS == null ? null : pSRS.mPtr;
        if (lTarget != null && lTarget.mScene) {
            toScene(pPosition, lTarget);
        } else {
            toWGS84(pPosition);
            pPosition.mSRS = lTarget;
        }
    }

    public double computeDistance(VgPosition pFrom, VgPosition pTo) {
        if (pFrom.isScene() && pTo.isScene()) {
            return Math.sqrt(sq(pTo.mXOrLongitude - pFrom.mXOrLongitude) + sq(pTo.mYOrLatitude - pFrom.mYOrLatitude)
                    + sq(pTo.mZOrAltitude - pFrom.mZOrAltitude));
        }
        VgPosition lFrom = wgs84(pFrom);
        VgPosition lTo = wgs84(pTo);
        double[] lOffset = metricOffset(lFrom, lTo);
        return Math.sqrt(sq(lOffset[0]) + sq(lOffset[1]) + sq(lTo.mZOrAltitude - lFrom.mZOrAltitude));
    }

    /** The position reached from pFrom going pDistance metres towards pHeading (degrees from north) and pPitch (degrees, negative downward). */
    public VgPosition offsetPosition(VgPosition pFrom, double pHeading, double pPitch, double pDistance) {
        double lHorizontal = pDistance * Math.cos(Math.toRadians(pPitch));
        double lEast = lHorizontal * Math.sin(Math.toRadians(pHeading));
        double lNorth = lHorizontal * Math.cos(Math.toRadians(pHeading));
        VgPosition lResult = new VgPosition(pFrom);
        moveBy(lResult, lEast, lNorth);
        lResult.mZOrAltitude += pDistance * Math.sin(Math.toRadians(pPitch));
        return lResult;
    }

    /** The angle in degrees, clockwise, from the direction pPivot->pAxis to the direction pPivot->pPoint, in (-180, 180]. */
    public double computeHeadingAngle(VgPosition pPivot, VgPosition pAxis, VgPosition pPoint) {
        VgPosition lPivot = wgs84(pPivot);
        double lAxis = bearing(lPivot, wgs84(pAxis));
        double lPoint = bearing(lPivot, wgs84(pPoint));
        return normalizeAngle(lPoint - lAxis);
    }

    public boolean isInside2D(VgPosition pPosition, VgPositionVector pPolygon) {
        return isInside(wgs84(pPosition), pPolygon.mItems);
    }

    // Package helpers, shared by the engine.

    static double sq(double v) {
        return v * v;
    }

    static double normalizeAngle(double pDegrees) {
        double lAngle = pDegrees % 360.0;
        if (lAngle <= -180.0) {
            lAngle += 360.0;
        } else if (lAngle > 180.0) {
            lAngle -= 360.0;
        }
        return lAngle;
    }

    static double metresPerDegreeLongitude(double pLatitude) {
        return METRES_PER_DEGREE * Math.cos(Math.toRadians(pLatitude));
    }

    /** {east, north} metres from pFrom to pTo (both WGS84). */
    static double[] metricOffset(VgPosition pFrom, VgPosition pTo) {
        double lMeanLatitude = (pFrom.mYOrLatitude + pTo.mYOrLatitude) / 2.0;
        return new double[]{(pTo.mXOrLongitude - pFrom.mXOrLongitude) * metresPerDegreeLongitude(lMeanLatitude),
                (pTo.mYOrLatitude - pFrom.mYOrLatitude) * METRES_PER_DEGREE};
    }

    static double horizontalDistance(VgPosition pFrom, VgPosition pTo) {
        double[] lOffset = metricOffset(wgs84(pFrom), wgs84(pTo));
        return Math.hypot(lOffset[0], lOffset[1]);
    }

    /** Degrees clockwise from north, from pFrom to pTo (both WGS84). */
    static double bearing(VgPosition pFrom, VgPosition pTo) {
        double[] lOffset = metricOffset(pFrom, pTo);
        return Math.toDegrees(Math.atan2(lOffset[0], lOffset[1]));
    }

    /** Moves a position by metres east and north, in its own SRS. */
    static void moveBy(VgPosition pPosition, double pEast, double pNorth) {
        if (pPosition.isScene()) {
            pPosition.mXOrLongitude += pEast;
            pPosition.mYOrLatitude += pNorth;
        } else {
            pPosition.mXOrLongitude += pEast / metresPerDegreeLongitude(pPosition.mYOrLatitude);
            pPosition.mYOrLatitude += pNorth / METRES_PER_DEGREE;
        }
    }

    static VgPosition wgs84(VgPosition pPosition) {
        VgPosition lResult = new VgPosition(pPosition);
        toWGS84(lResult);
        return lResult;
    }

    static void toWGS84(VgPosition pPosition) {
        if (pPosition.isScene()) {
            VgSRS lSRS = pPosition.mSRS;
            pPosition.mYOrLatitude = lSRS.mOriginLatitude + pPosition.mYOrLatitude / METRES_PER_DEGREE;
            pPosition.mXOrLongitude = lSRS.mOriginLongitude
                    + pPosition.mXOrLongitude / metresPerDegreeLongitude(lSRS.mOriginLatitude);
        }
        pPosition.mSRS = null;
    }

    static void toScene(VgPosition pPosition, VgSRS pScene) {
        if (pPosition.isScene() && pPosition.mSRS == pScene) {
            return;
        }
        toWGS84(pPosition);
        pPosition.mXOrLongitude = (pPosition.mXOrLongitude - pScene.mOriginLongitude)
                * metresPerDegreeLongitude(pScene.mOriginLatitude);
        pPosition.mYOrLatitude = (pPosition.mYOrLatitude - pScene.mOriginLatitude) * METRES_PER_DEGREE;
        pPosition.mSRS = pScene;
    }

    /** Even-odd rule on longitude/latitude; the polygon may be closed or not. */
    static boolean isInside(VgPosition pPoint, java.util.List<VgPosition> pPolygon) {
        int lCount = pPolygon.size();
        if (lCount < 3) {
            return false;
        }
        double lX = pPoint.mXOrLongitude;
        double lY = pPoint.mYOrLatitude;
        boolean lInside = false;
        for (int i = 0, j = lCount - 1; i < lCount; j = i++) {
            VgPosition lA = wgs84(pPolygon.get(i));
            VgPosition lB = wgs84(pPolygon.get(j));
            if ((lA.mYOrLatitude > lY) != (lB.mYOrLatitude > lY)) {
                double lCrossX = (lB.mXOrLongitude - lA.mXOrLongitude) * (lY - lA.mYOrLatitude)
                        / (lB.mYOrLatitude - lA.mYOrLatitude) + lA.mXOrLongitude;
                if (lX < lCrossX) {
                    lInside = !lInside;
                }
            }
        }
        return lInside;
    }
}
