/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgFunctorDescriptorMap: an animation's functors, by channel.
 */
package com.renlevex.libVisioMove;

import java.util.LinkedHashMap;

public class VgFunctorDescriptorMap {
    final LinkedHashMap<VgStringPair, VgFunctorDescriptor> mItems = new LinkedHashMap<>();

    VgFunctorDescriptorMap() {
    }

    public void set(VgStringPair pChannel, VgFunctorDescriptorRefPtr pFunctor) {
        if (pFunctor == null || pFunctor.mPtr == null) {
            mItems.remove(pChannel);
        } else {
            mItems.put(pChannel, pFunctor.mPtr);
        }
    }
}
