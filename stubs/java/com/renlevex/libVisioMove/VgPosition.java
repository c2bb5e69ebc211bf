/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgPosition: x/longitude, y/latitude, z/altitude in a spatial reference system (none: WGS84 degrees and metres;
 * the scene SRS: metres east, north and up from the scene origin).
 */
package com.renlevex.libVisioMove;

public class VgPosition {
    double mXOrLongitude;
    double mYOrLatitude;
    double mZOrAltitude;
    VgSRS mSRS;

    public VgPosition() {
    }

    public VgPosition(double pXOrLongitude, double pYOrLatitude, double pZOrAltitude) {
        mXOrLongitude = pXOrLongitude;
        mYOrLatitude = pYOrLatitude;
        mZOrAltitude = pZOrAltitude;
    }

    public VgPosition(double pXOrLongitude, double pYOrLatitude, double pZOrAltitude, VgSRSConstRefPtr pSRS) {
        this(pXOrLongitude, pYOrLatitude, pZOrAltitude);
        mSRS = pSRS == null ? null : pSRS.mPtr;
    }

    public VgPosition(VgPosition pOther) {
        assign(pOther);
    }

    void assign(VgPosition pOther) {
        mXOrLongitude = pOther.mXOrLongitude;
        mYOrLatitude = pOther.mYOrLatitude;
        mZOrAltitude = pOther.mZOrAltitude;
        mSRS = pOther.mSRS;
    }

    boolean isScene() {
        return mSRS != null && mSRS.mScene;
    }

    public double getMXOrLongitude() {
        return mXOrLongitude;
    }

    public double getMYOrLatitude() {
        return mYOrLatitude;
    }

    public double getMZOrAltitude() {
        return mZOrAltitude;
    }

    public void setMZOrAltitude(double pZOrAltitude) {
        mZOrAltitude = pZOrAltitude;
    }

    @Override
    public String toString() {
        return "VgPosition(" + mXOrLongitude + ", " + mYOrLatitude + ", " + mZOrAltitude + (isScene() ? ", scene)" : ")");
    }
}
