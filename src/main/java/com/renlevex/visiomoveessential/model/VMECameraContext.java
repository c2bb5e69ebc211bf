package com.renlevex.visiomoveessential.model;

import com.renlevex.libVisioMove.VgIViewPoint;

/**
 * The place of the camera: the view point it looks from.
 */
public class VMECameraContext {
    private final VgIViewPoint mViewPoint;

    /**
     * @param viewPoint The view point of the camera.
     */
    public VMECameraContext(VgIViewPoint viewPoint) {
        mViewPoint = viewPoint;
    }

    public VgIViewPoint getViewPoint() {
        return mViewPoint;
    }
}
