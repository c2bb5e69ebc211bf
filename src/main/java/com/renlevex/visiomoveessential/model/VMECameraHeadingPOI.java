package com.renlevex.visiomoveessential.model;

import com.renlevex.visiomoveessential.interfaces.VMEMapInterface;

/**
 * Camera heading given by the heading of a place.
 */
public class VMECameraHeadingPOI extends VMEMapInterface.CameraHeading {
    private final String mPlaceID;

    /**
     * @param placeID The ID of the place whose heading is used.
     */
    public VMECameraHeadingPOI(String placeID) {
        mPlaceID = placeID;
    }

    public String getPlaceID() {
        return mPlaceID;
    }
}
