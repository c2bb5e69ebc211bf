/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgLayerManager: the loaded map's layers, by name.
 */
package com.renlevex.libVisioMove;

import java.util.LinkedHashMap;
import java.util.Map;

public class VgLayerManager {
    final Map<String, VgLayer> mLayers = new LinkedHashMap<>();

    VgLayerManager() {
    }

    /** The layer named pName; an invalid reference when there is none. */
    public VgLayerRefPtr editLayer(String pName) {
        return new VgLayerRefPtr(pName == null ? null : mLayers.get(pName));
    }

    public VgLayerVector getLayers() {
        return editLayers();
    }

    public VgLayerVector editLayers() {
        VgLayerVector lLayers = new VgLayerVector();
        for (VgLayer iLayer : mLayers.values()) {
            lLayers.add(new VgLayerRefPtr(iLayer));
        }
        return lLayers;
    }
}
