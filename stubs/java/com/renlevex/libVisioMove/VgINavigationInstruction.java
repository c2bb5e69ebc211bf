/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgINavigationInstruction: one step of a navigation: a straight segment of the route on one layer, and the
 * maneuver at its end.
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgINavigationInstruction {
    final long mIndex;
    final List<VgPosition> mPositions = new ArrayList<>();
    final String mLayer;
    final float mHeight;
    final String mModality;
    final long mDestinationIndex;
    VgManeuverType mManeuverType = VgManeuverType.eVgManeuverTypeGoStraight;
    final List<VgNearPlace> mNearPlaces = new ArrayList<>();

    VgINavigationInstruction(long pIndex, VgPosition pStart, VgPosition pEnd, String pLayer, float pHeight,
                             String pModality, long pDestinationIndex) {
        mIndex = pIndex;
        mPositions.add(new VgPosition(pStart));
        mPositions.add(new VgPosition(pEnd));
        mLayer = pLayer;
        mHeight = pHeight;
        mModality = pModality;
        mDestinationIndex = pDestinationIndex;
    }

    VgPosition start() {
        return mPositions.get(0);
    }

    VgPosition end() {
        return mPositions.get(mPositions.size() - 1);
    }
}
