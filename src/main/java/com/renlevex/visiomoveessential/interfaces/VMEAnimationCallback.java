package com.renlevex.visiomoveessential.interfaces;

/**
 * A callback notified at the end of a camera animation.
 */
public interface VMEAnimationCallback {

    /**
     * Called when the animation has finished.
     */
    void didFinish();
}
