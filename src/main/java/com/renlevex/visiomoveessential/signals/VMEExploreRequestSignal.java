package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.interfaces.VMEAnimationCallback;
import com.renlevex.visiomoveessential.interfaces.VMEMapInterface;

/**
 * Signal used to request a move of the camera or a change of the displayed scene.
 * Only one of mCameraUpdate and mSceneUpdate is set.
 */
@Signal(name = "ExploreRequest")
public class VMEExploreRequestSignal extends AbstractSignal {
    public VMEMapInterface.CameraUpdate mCameraUpdate;
    public VMEMapInterface.SceneUpdate mSceneUpdate;
    public boolean mAnimated;
    public float mAnimationDuration; // 0 for the default duration
    public VMEAnimationCallback mAnimationCallback;

    /**
     * Constructs a VMEExploreRequestSignal that moves the camera.
     *
     * @param cameraUpdate The camera update
     * @param animated     true to animate the move
     */
    public VMEExploreRequestSignal(VMEMapInterface.CameraUpdate cameraUpdate, boolean animated) {
        mCameraUpdate = cameraUpdate;
        mSceneUpdate = null;
        mAnimated = animated;
    }

    /**
     * Constructs a VMEExploreRequestSignal that changes the displayed scene.
     *
     * @param sceneUpdate The scene update
     * @param animated    true to animate the change
     */
    public VMEExploreRequestSignal(VMEMapInterface.SceneUpdate sceneUpdate, boolean animated) {
        mCameraUpdate = null;
        mSceneUpdate = sceneUpdate;
        mAnimated = animated;
    }
}
