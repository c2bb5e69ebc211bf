/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgSpatial: an object of the scene (a layer or a geometry): visibility, named animations, animation channel values.
 */
package com.renlevex.libVisioMove;

import java.util.HashMap;
import java.util.Map;

public abstract class VgSpatial {
    final VgEngine mEngine;
    boolean mVisible = true;
    final Map<String, VgAnimation> mAnimations = new HashMap<>();

    VgSpatial(VgEngine pEngine) {
        mEngine = pEngine;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean pVisible) {
        mVisible = pVisible;
        mEngine.sceneChanged();
    }

    public VgAnimationRefPtr editAnimation(String pName) {
        return new VgAnimationRefPtr(mAnimations.get(pName));
    }

    public void setAnimation(String pName, VgAnimationRefPtr pAnimation) {
        VgAnimation lOld = mAnimations.remove(pName);
        if (lOld != null) {
            lOld.mTargets.remove(this);
        }
        if (pAnimation != null && pAnimation.mPtr != null) {
            mAnimations.put(pName, pAnimation.mPtr);
            pAnimation.mPtr.mTargets.add(this);
        }
    }

    public VgPoint asPoint() {
        return null;
    }

    public VgIGeometry asGeometry() {
        return null;
    }

    /** Sets the end value of an animation's channel. */
    abstract void applyChannel(VgStringPair pChannel, VgFunctorDescriptor pFunctor);
}
