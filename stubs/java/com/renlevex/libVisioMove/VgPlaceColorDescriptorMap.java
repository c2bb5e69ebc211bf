/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgPlaceColorDescriptorMap: place colours by place id.
 */
package com.renlevex.libVisioMove;

import java.util.LinkedHashMap;

public class VgPlaceColorDescriptorMap {
    final LinkedHashMap<String, VgPlaceColorDescriptor> mItems = new LinkedHashMap<>();

    public VgPlaceColorDescriptorMap() {
    }

    public void set(String pID, VgPlaceColorDescriptor pDescriptor) {
        mItems.put(pID, pDescriptor);
    }
}
