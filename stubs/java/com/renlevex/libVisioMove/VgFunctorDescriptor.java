/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgFunctorDescriptor: how an animation channel's value goes from start to end.
 */
package com.renlevex.libVisioMove;

public abstract class VgFunctorDescriptor {
    /** The end value as a position or vector, or null. */
    VgPosition endPosition() {
        return null;
    }

    /** The end value as a float, or null. */
    Float endFloat() {
        return null;
    }

    /** The end value as an orientation, or null. */
    VgOrientation endOrientation() {
        return null;
    }
}
