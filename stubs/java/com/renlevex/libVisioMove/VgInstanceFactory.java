/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgInstanceFactory: makes points, lines and animations from their descriptors.
 */
package com.renlevex.libVisioMove;

public class VgInstanceFactory {
    private final VgEngine mEngine;

    VgInstanceFactory(VgEngine pEngine) {
        mEngine = pEngine;
    }

    /** A point; it is in the scene once set on a layer. */
    public VgPointRefPtr instantiate(VgPointDescriptorRefPtr pDescriptor) {
        return new VgPointRefPtr(new VgPoint(mEngine, pDescriptor.mPtr));
    }

    /** A line; it is in the scene once set on a layer. */
    public VgLineRefPtr instantiate(VgLineDescriptorRefPtr pDescriptor) {
        return new VgLineRefPtr(new VgLine(mEngine, pDescriptor.mPtr));
    }

    public VgAnimationRefPtr instantiate(VgAnimationDescriptorRefPtr pDescriptor) {
        return new VgAnimationRefPtr(new VgAnimation(mEngine, pDescriptor.mPtr));
    }
}
