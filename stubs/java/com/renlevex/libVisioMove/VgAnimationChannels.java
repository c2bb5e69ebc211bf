/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgAnimationChannels: names of the animation channels (target name, channel name) of spatials and the camera.
 */
package com.renlevex.libVisioMove;

public class VgAnimationChannels {
    static final String TARGET = "";

    public static String getMscAlpha() {
        return "alpha";
    }

    public static VgStringPair getMscPositionChannel() {
        return new VgStringPair(TARGET, "position");
    }

    public static VgStringPair getMscLocalPositionChannel() {
        return new VgStringPair(TARGET, "localPosition");
    }

    public static VgStringPair getMscLocalScaleChannel() {
        return new VgStringPair(TARGET, "localScale");
    }

    public static VgStringPair getMscOrientationChannel() {
        return new VgStringPair(TARGET, "orientation");
    }
}
