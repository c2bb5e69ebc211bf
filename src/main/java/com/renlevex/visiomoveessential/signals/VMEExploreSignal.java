package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.interfaces.VMEAnimationCallback;
import com.renlevex.visiomoveessential.model.VMECameraContext;
import com.renlevex.visiomoveessential.model.VMESceneContext;
import com.renlevex.visiomoveessential.model.VMEViewMode;

/**
 * Signal sent when the scene to display (view mode, building and floor) and, if mMoveCamera, the camera have been solved.
 */
@Signal(name = "Explore")
public class VMEExploreSignal extends AbstractSignal {
    public VMEViewMode mViewMode;
    public VMESceneContext mScene;
    public boolean mAnimated;
    public boolean mMoveCamera;
    public float mAnimationDuration;
    public VMEAnimationCallback mAnimationCallback;
    public VMECameraContext mCameraContext;
}
