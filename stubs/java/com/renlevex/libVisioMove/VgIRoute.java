/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIRoute: a computed route: per destination visited, a leg of points (WGS84 positions, each on a layer);
 * its length (m), duration (s) and the order the destinations are visited in.
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgIRoute {
    static final class Point {
        final VgPosition mPosition;
        final String mLayer;

        Point(VgPosition pPosition, String pLayer) {
            mPosition = new VgPosition(pPosition);
            mLayer = pLayer;
        }
    }

    final List<List<Point>> mLegs = new ArrayList<>();
    final List<Integer> mDestinationIndices = new ArrayList<>();
    double mLength;
    double mDuration;
    String mModality;

    VgIRoute() {
    }
}
