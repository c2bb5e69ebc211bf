/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgQuaternionInterpolationFunctorDescriptor: an orientation going from a start to an end.
 */
package com.renlevex.libVisioMove;

public class VgQuaternionInterpolationFunctorDescriptor extends VgFunctorDescriptor {
    final VgOrientation mStartOrientation = new VgOrientation();
    final VgOrientation mEndOrientation = new VgOrientation();
    boolean mCubic;

    VgQuaternionInterpolationFunctorDescriptor() {
    }

    public static VgQuaternionInterpolationFunctorDescriptorRefPtr create() {
        return new VgQuaternionInterpolationFunctorDescriptorRefPtr(new VgQuaternionInterpolationFunctorDescriptor());
    }

    @Override
    VgOrientation endOrientation() {
        VgOrientation lEnd = new VgOrientation();
        lEnd.assign(mEndOrientation);
        return lEnd;
    }
}
