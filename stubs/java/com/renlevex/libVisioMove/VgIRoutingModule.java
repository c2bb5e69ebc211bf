/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIRoutingModule: the routing solver of the loaded map, and its attribute and modality names.
 */
package com.renlevex.libVisioMove;

import java.util.LinkedHashSet;
import java.util.Set;

public class VgIRoutingModule {
    private final VgEngine mEngine;
    private VgIRoutingSolver mSolver;
    private VgMapData mSolverData;

    VgIRoutingModule(VgEngine pEngine) {
        mEngine = pEngine;
    }

    /** The solver of the loaded map; null when no map is loaded. */
    public VgIRoutingSolver getRoutingSolver() {
        if (mEngine.mData == null) {
            return null;
        }
        if (mSolverData != mEngine.mData) {
            mSolver = new VgIRoutingSolver(mEngine, mEngine.mData);
            mSolverData = mEngine.mData;
        }
        return mSolver;
    }

    public void getAllAttributeNames(VgStringVector pNames) {
        if (mEngine.mData != null) {
            Set<String> lNames = new LinkedHashSet<>();
            for (VgMapData.Connector iConnector : mEngine.mData.mConnectors) {
                if (iConnector.mAttribute != null) {
                    lNames.add(iConnector.mAttribute);
                }
            }
            for (String iName : lNames) {
                pNames.add(iName);
            }
        }
    }

    public void getAllModalityNames(VgStringVector pNames) {
        if (mEngine.mData != null) {
            pNames.add(mEngine.mData.mModality);
        }
    }
}
