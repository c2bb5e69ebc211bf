package com.renlevex.visiomoveessential.model;

import com.renlevex.visiomoveessential.interfaces.VMEMapInterface;

/**
 * Camera heading that keeps the current heading of the camera.
 */
public class VMECameraHeadingCurrent extends VMEMapInterface.CameraHeading {

    public VMECameraHeadingCurrent() {
    }
}
