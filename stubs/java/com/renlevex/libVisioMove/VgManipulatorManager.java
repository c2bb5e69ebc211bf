/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgManipulatorManager: the camera manipulators by name, and the one in use.
 */
package com.renlevex.libVisioMove;

import java.util.HashMap;
import java.util.Map;

public class VgManipulatorManager {
    private final Map<String, VgManipulator> mManipulators = new HashMap<>();
    String mSelected = "2D";

    VgManipulatorManager() {
        mManipulators.put("2D", new VgManipulator("2D"));
        mManipulators.put("animation", new VgManipulator("animation"));
    }

    public VgManipulator editManipulatorObject(String pName) {
        return mManipulators.get(pName);
    }

    public void selectManipulator(String pName) {
        if (mManipulators.containsKey(pName)) {
            mSelected = pName;
        }
    }

    void setBounds(VgPosition pMinimum, VgPosition pMaximum) {
        VgManipulator l2D = mManipulators.get("2D");
        l2D.mMinimum = new VgPosition(pMinimum);
        l2D.mMaximum = new VgPosition(pMaximum);
    }
}
