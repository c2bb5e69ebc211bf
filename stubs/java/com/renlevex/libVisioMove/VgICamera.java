/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgICamera: the camera. Its view is taken as a simple top-down projection centred on the point it looks at
 * (the focus: the camera's altitude / |sin(pitch)| metres ahead), turned by its heading, as wide as its horizontal
 * field of view shows at that distance. Screen positions are normalised: x to the right, y upward, 0..1.
 */
package com.renlevex.libVisioMove;

public class VgICamera {
    private static final double DEFAULT_VIEWPORT = 1000;

    private final VgEngine mEngine;
    final VgPosition mPosition = new VgPosition(0, 0, 1000);
    double mHeading = 0;
    double mPitch = -90;
    float mFovX = 45f;
    int mViewportWidth;
    int mViewportHeight;

    VgICamera(VgEngine pEngine) {
        mEngine = pEngine;
    }

    public void setFovX(float pDegrees) {
        mFovX = pDegrees;
        mEngine.sceneChanged();
    }

    public VgPosition getPosition() {
        return new VgPosition(mPosition);
    }

    public double getHeading() {
        return mHeading;
    }

    public double getPitch() {
        return mPitch;
    }

    public VgIViewPoint getViewpoint() {
        return new VgIViewPoint(mPosition, mHeading, mPitch);
    }

    public void setViewpoint(VgIViewPoint pViewPoint) {
        mPosition.assign(VgPositionToolbox.wgs84(pViewPoint.mPosition));
        mHeading = pViewPoint.mHeading;
        mPitch = pViewPoint.mPitch;
        mEngine.sceneChanged();
    }

    void applyChannel(VgStringPair pChannel, VgFunctorDescriptor pFunctor) {
        if (VgAnimationChannels.getMscPositionChannel().equals(pChannel) && pFunctor.endPosition() != null) {
            mPosition.assign(VgPositionToolbox.wgs84(pFunctor.endPosition()));
        } else if (VgAnimationChannels.getMscOrientationChannel().equals(pChannel) && pFunctor.endOrientation() != null) {
            VgOrientation lEnd = pFunctor.endOrientation();
            mHeading = lEnd.mAzimuth;
            mPitch = lEnd.mPitch;
        }
    }

    /** The viewpoint looking at pPositions with pHeading and pPitch, fitted in the view less its paddings (pixels). */
    public VgIViewPoint getViewpointFromPositions(VgPositionVector pPositions, long pTop, long pBottom, long pLeft,
                                                 long pRight, double pPitch, double pHeading) {
        return viewpointFromPositions(pPositions, pTop, pBottom, pLeft, pRight, pPitch, pHeading, Double.NaN, Double.NaN);
    }

    /** The same, with the camera's altitude kept within pMinAltitude..pMaxAltitude. */
    public VgIViewPoint getViewpointFromPositions(VgPositionVector pPositions, long pTop, long pBottom, long pLeft,
                                                 long pRight, double pPitch, double pHeading, double pMinAltitude,
                                                 double pMaxAltitude) {
        return viewpointFromPositions(pPositions, pTop, pBottom, pLeft, pRight, pPitch, pHeading, pMinAltitude, pMaxAltitude);
    }

    private VgIViewPoint viewpointFromPositions(VgPositionVector pPositions, long pTop, long pBottom, long pLeft,
                                                long pRight, double pPitch, double pHeading, double pMinAltitude,
                                                double pMaxAltitude) {
        double lPitch = -Math.max(Math.abs(pPitch), 1.0);
        double lSinPitch = Math.abs(Math.sin(Math.toRadians(lPitch)));
        if (pPositions.size() == 0) {
            return new VgIViewPoint(mPosition, pHeading, lPitch);
        }
        double lMinLon = Double.POSITIVE_INFINITY, lMinLat = Double.POSITIVE_INFINITY;
        double lMaxLon = Double.NEGATIVE_INFINITY, lMaxLat = Double.NEGATIVE_INFINITY;
        for (VgPosition iPosition : pPositions.mItems) {
            VgPosition lPosition = VgPositionToolbox.wgs84(iPosition);
            lMinLon = Math.min(lMinLon, lPosition.mXOrLongitude);
            lMaxLon = Math.max(lMaxLon, lPosition.mXOrLongitude);
            lMinLat = Math.min(lMinLat, lPosition.mYOrLatitude);
            lMaxLat = Math.max(lMaxLat, lPosition.mYOrLatitude);
        }
        VgPosition lCenter = new VgPosition((lMinLon + lMaxLon) / 2, (lMinLat + lMaxLat) / 2, 0);
        double lCos = Math.cos(Math.toRadians(pHeading));
        double lSin = Math.sin(Math.toRadians(pHeading));
        double lHalfWidth = 0;
        double lHalfHeight = 0;
        for (VgPosition iPosition : pPositions.mItems) {
            double[] lOffset = VgPositionToolbox.metricOffset(lCenter, VgPositionToolbox.wgs84(iPosition));
            lHalfWidth = Math.max(lHalfWidth, Math.abs(lOffset[0] * lCos - lOffset[1] * lSin));
            lHalfHeight = Math.max(lHalfHeight, Math.abs(lOffset[0] * lSin + lOffset[1] * lCos));
        }
        double lWidth = viewportWidth();
        double lHeight = viewportHeight();
        double lUsableX = Math.max(lWidth - pLeft - pRight, lWidth * 0.1) / lWidth;
        double lUsableY = Math.max(lHeight - pTop - pBottom, lHeight * 0.1) / lHeight;
        double lGroundWidth = Math.max(2 * lHalfWidth / lUsableX, 2 * lHalfHeight / lUsableY * lWidth / lHeight);
        double lTan = Math.tan(Math.toRadians(mFovX / 2));
        double lDistance;
        if (lGroundWidth > 0) {
            lDistance = lGroundWidth / (2 * lTan);
        } else if (!Double.isNaN(pMinAltitude) && pMinAltitude > 0) {
            lDistance = pMinAltitude / lSinPitch;
        } else {
            lDistance = focusDistance();
        }
        double lAltitude = lDistance * lSinPitch;
        if (!Double.isNaN(pMinAltitude) && lAltitude < pMinAltitude) {
            lAltitude = pMinAltitude;
        }
        if (!Double.isNaN(pMaxAltitude) && lAltitude > pMaxAltitude) {
            lAltitude = pMaxAltitude;
        }
        lDistance = lAltitude / lSinPitch;
        lGroundWidth = 2 * lDistance * lTan;
        // Put the positions' centre in the middle of the view less its paddings.
        double lRight = (pLeft - pRight) / (2 * lWidth) * lGroundWidth;
        double lUp = (pBottom - pTop) / (2 * lHeight) * lGroundWidth * lHeight / lWidth;
        VgPosition lFocus = new VgPosition(lCenter);
        VgPositionToolbox.moveBy(lFocus, -(lRight * lCos + lUp * lSin), -(-lRight * lSin + lUp * lCos));
        VgPosition lCamera = mEngine.getPositionToolbox().offsetPosition(lFocus, pHeading, lPitch, -lDistance);
        return new VgIViewPoint(lCamera, pHeading, lPitch);
    }

    public boolean projectOnScreen(VgPosition pPosition, double[] pX, double[] pY, double[] pZ) {
        VgPosition lFocus = focus();
        double lGroundWidth = groundWidth();
        double lGroundHeight = lGroundWidth * viewportHeight() / viewportWidth();
        VgPosition lPosition = VgPositionToolbox.wgs84(pPosition);
        double[] lOffset = VgPositionToolbox.metricOffset(lFocus, lPosition);
        double lCos = Math.cos(Math.toRadians(mHeading));
        double lSin = Math.sin(Math.toRadians(mHeading));
        pX[0] = 0.5 + (lOffset[0] * lCos - lOffset[1] * lSin) / lGroundWidth;
        pY[0] = 0.5 + (lOffset[0] * lSin + lOffset[1] * lCos) / lGroundHeight;
        pZ[0] = Math.max(mEngine.getPositionToolbox().computeDistance(mPosition, lPosition), 0.001);
        return true;
    }

    /** The map point (altitude 0) under the normalised screen point pX, pY. */
    public boolean pickGeographicPoint(double pX, double pY, VgPosition pResult) {
        double lGroundWidth = groundWidth();
        double lGroundHeight = lGroundWidth * viewportHeight() / viewportWidth();
        double lRight = (pX - 0.5) * lGroundWidth;
        double lUp = (pY - 0.5) * lGroundHeight;
        double lCos = Math.cos(Math.toRadians(mHeading));
        double lSin = Math.sin(Math.toRadians(mHeading));
        VgPosition lPoint = focus();
        VgPositionToolbox.moveBy(lPoint, lRight * lCos + lUp * lSin, -lRight * lSin + lUp * lCos);
        lPoint.mZOrAltitude = 0;
        pResult.assign(lPoint);
        return true;
    }

    double focusDistance() {
        return Math.max(mPosition.mZOrAltitude, 0.1) / Math.max(Math.abs(Math.sin(Math.toRadians(mPitch))), 0.01);
    }

    VgPosition focus() {
        VgPosition lFocus = mEngine.getPositionToolbox().offsetPosition(mPosition, mHeading, -Math.abs(mPitch), focusDistance());
        lFocus.mZOrAltitude = 0;
        return lFocus;
    }

    double groundWidth() {
        return 2 * focusDistance() * Math.tan(Math.toRadians(mFovX / 2));
    }

    double viewportWidth() {
        return mViewportWidth > 0 ? mViewportWidth : DEFAULT_VIEWPORT;
    }

    double viewportHeight() {
        return mViewportHeight > 0 ? mViewportHeight : DEFAULT_VIEWPORT;
    }
}
