package com.renlevex.visiomoveessential.model;

/**
 * The configuration the camera is to be moved to.
 */
public class VMECameraConfig {
    private final VMECameraContext mCameraContext;

    /**
     * @param cameraContext The camera context to move the camera to.
     */
    public VMECameraConfig(VMECameraContext cameraContext) {
        mCameraContext = cameraContext;
    }

    public VMECameraContext getCameraContext() {
        return mCameraContext;
    }
}
