/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgOrientation: an orientation as azimuth (heading, degrees clockwise from north), pitch and roll.
 */
package com.renlevex.libVisioMove;

public class VgOrientation {
    float mAzimuth;
    float mPitch;
    float mRoll;

    public VgOrientation() {
    }

    void assign(VgOrientation pOther) {
        mAzimuth = pOther.mAzimuth;
        mPitch = pOther.mPitch;
        mRoll = pOther.mRoll;
    }

    public void setMAzimuth(float pAzimuth) {
        mAzimuth = pAzimuth;
    }

    public void setMPitch(float pPitch) {
        mPitch = pPitch;
    }

    public void setMRoll(float pRoll) {
        mRoll = pRoll;
    }
}
