/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgSinusoidalVectorOffsetFunctorDescriptorRefPtr: reference to a sinusoidal vector offset, with its members.
 */
package com.renlevex.libVisioMove;

public class VgSinusoidalVectorOffsetFunctorDescriptorRefPtr extends VgRefPtr<VgSinusoidalVectorOffsetFunctorDescriptor> {
    VgSinusoidalVectorOffsetFunctorDescriptorRefPtr(VgSinusoidalVectorOffsetFunctorDescriptor pFunctor) {
        super(pFunctor);
    }

    public void setMBaseVector(float[] pVector) {
        mPtr.mBaseVector = pVector.clone();
    }

    public void setMVector(float[] pVector) {
        mPtr.mVector = pVector.clone();
    }

    public void setMStartPhase(double pPhase) {
        mPtr.mStartPhase = pPhase;
    }

    public void setMEndPhase(double pPhase) {
        mPtr.mEndPhase = pPhase;
    }
}
