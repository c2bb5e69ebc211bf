/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgFunctorDescriptorRefPtr: reference to a functor descriptor, made from the reference to any kind of functor.
 */
package com.renlevex.libVisioMove;

public class VgFunctorDescriptorRefPtr extends VgRefPtr<VgFunctorDescriptor> {
    public VgFunctorDescriptorRefPtr(VgVectorInterpolationFunctorDescriptorRefPtr pFunctor) {
        super(pFunctor == null ? null : pFunctor.mPtr);
    }

    public VgFunctorDescriptorRefPtr(VgFloatInterpolationFunctorDescriptorRefPtr pFunctor) {
        super(pFunctor == null ? null : pFunctor.mPtr);
    }

    public VgFunctorDescriptorRefPtr(VgQuaternionInterpolationFunctorDescriptorRefPtr pFunctor) {
        super(pFunctor == null ? null : pFunctor.mPtr);
    }

    public VgFunctorDescriptorRefPtr(VgSinusoidalVectorOffsetFunctorDescriptorRefPtr pFunctor) {
        super(pFunctor == null ? null : pFunctor.mPtr);
    }
}
