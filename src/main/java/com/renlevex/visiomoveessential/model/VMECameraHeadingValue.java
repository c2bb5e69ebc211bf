package com.renlevex.visiomoveessential.model;

import com.renlevex.visiomoveessential.interfaces.VMEMapInterface;

/**
 * Camera heading set to a given value.
 */
public class VMECameraHeadingValue extends VMEMapInterface.CameraHeading {
    private final float mHeading;

    /**
     * @param heading The heading, in degrees.
     */
    public VMECameraHeadingValue(float heading) {
        mHeading = heading;
    }

    public float getHeading() {
        return mHeading;
    }
}
