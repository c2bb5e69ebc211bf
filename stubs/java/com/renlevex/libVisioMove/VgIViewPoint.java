/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIViewPoint: a camera viewpoint: position, heading (degrees clockwise from north), pitch (degrees, negative downward).
 */
package com.renlevex.libVisioMove;

public class VgIViewPoint {
    final VgPosition mPosition;
    double mHeading;
    double mPitch;

    VgIViewPoint(VgPosition pPosition, double pHeading, double pPitch) {
        mPosition = new VgPosition(pPosition);
        mHeading = pHeading;
        mPitch = pPitch;
    }

    public VgPosition getMPosition() {
        return mPosition;
    }

    public void setMPosition(VgPosition pPosition) {
        mPosition.assign(pPosition);
    }

    public double getMHeading() {
        return mHeading;
    }

    public double getMPitch() {
        return mPitch;
    }
}
