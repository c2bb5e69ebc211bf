/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgSinusoidalVectorOffsetFunctorDescriptor: a vector base + vector * sin(phase), the phase going from start to end.
 */
package com.renlevex.libVisioMove;

public class VgSinusoidalVectorOffsetFunctorDescriptor extends VgFunctorDescriptor {
    float[] mBaseVector = new float[3];
    float[] mVector = new float[3];
    double mStartPhase;
    double mEndPhase;

    VgSinusoidalVectorOffsetFunctorDescriptor() {
    }

    public static VgSinusoidalVectorOffsetFunctorDescriptorRefPtr create() {
        return new VgSinusoidalVectorOffsetFunctorDescriptorRefPtr(new VgSinusoidalVectorOffsetFunctorDescriptor());
    }

    @Override
    VgPosition endPosition() {
        double lSin = Math.sin(mEndPhase);
        return new VgPosition(mBaseVector[0] + mVector[0] * lSin, mBaseVector[1] + mVector[1] * lSin,
                mBaseVector[2] + mVector[2] * lSin);
    }
}
