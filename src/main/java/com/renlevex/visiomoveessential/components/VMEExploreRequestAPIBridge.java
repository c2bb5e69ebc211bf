/*
 * Turns the map interface's camera and scene calls into explore request signals, where the boolean
 * argument marks whether the change is animated. It keeps no state and never waits for a reply;
 * whichever component handles the signal performs the update. Only the three-argument
 * animateCamera also sets an animation duration and callback on the signal before sending it.
 */
package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.interfaces.VMEAnimationCallback;
import com.renlevex.visiomoveessential.interfaces.VMEMapInterface;
import com.renlevex.visiomoveessential.signals.VMEExploreRequestSignal;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class VMEExploreRequestAPIBridge extends VgAfComponent implements VMEMapInterface {
    private static final String TAG = "VisioMoveEssential"; //$NON-NLS-1$

    public VMEExploreRequestAPIBridge(VgAfStateMachine stateMachine,
            JSONObject jsonObject) throws JSONException {
        super(stateMachine, jsonObject);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.renlevex.visiomoveessential.interfaces.VMEMapInterface#updateCamera(com.renlevex.
     * visiomoveessential.interfaces.VMEMapInterface.CameraUpdate)
     */
    @Override
    public void updateCamera(CameraUpdate cameraUpdate) {
        // False asks for the camera change to be applied at once, with no animation.
        mStateMachine.sendBroadcast(new VMEExploreRequestSignal(cameraUpdate, false));
    }

    /*
     * (non-Javadoc)
     * @see
     * com.renlevex.visiomoveessential.interfaces.VMEMapInterface#animateCamera(com.renlevex.
     * visiomoveessential.interfaces.VMEMapInterface.CameraUpdate)
     */
    @Override
    public void animateCamera(CameraUpdate cameraUpdate) {
        // True asks for an animated change, using whatever default duration the signal carries.
        mStateMachine.sendBroadcast(new VMEExploreRequestSignal(cameraUpdate, true));
    }

    /*
     * (non-Javadoc)
     * @see
     * com.renlevex.visiomoveessential.interfaces.VMEMapInterface#animateCamera(com.renlevex.
     * visiomoveessential.interfaces.VMEMapInterface.CameraUpdate, float,
     * com.renlevex.visiomoveessential.interfaces.VMEAnimationCallback)
     */
    @Override
    public void animateCamera(CameraUpdate cameraUpdate, float duration,
            VMEAnimationCallback animationCallback) {
        // Duration and callback are set on the signal's fields after construction but before the
        // broadcast, so receivers see them; the other methods leave these fields at their
        // defaults.
        VMEExploreRequestSignal es = new VMEExploreRequestSignal(cameraUpdate, true);
        es.mAnimationDuration = duration;
        es.mAnimationCallback = animationCallback;
        mStateMachine.sendBroadcast(es);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.renlevex.visiomoveessential.interfaces.VMEMapInterface#updateScene(com.renlevex.
     * visiomoveessential.interfaces.VMEMapInterface.SceneUpdate)
     */
    @Override
    public void updateScene(com.renlevex.visiomoveessential.interfaces
            .VMEMapInterface.SceneUpdate sceneUpdate) {
        // The same signal type carries scene updates; the constructor overload taking a
        // SceneUpdate chooses that form.
        mStateMachine.sendBroadcast(new VMEExploreRequestSignal(sceneUpdate, false));
    }

    /*
     * (non-Javadoc)
     * @see
     * com.renlevex.visiomoveessential.interfaces.VMEMapInterface#animateScene(com.renlevex.
     * visiomoveessential.interfaces.VMEMapInterface.SceneUpdate)
     */
    @Override
    public void animateScene(com.renlevex.visiomoveessential.interfaces
            .VMEMapInterface.SceneUpdate sceneUpdate) {
        mStateMachine.sendBroadcast(new VMEExploreRequestSignal(sceneUpdate, true));
    }
}
