/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgOrientationType: how a point's heading, pitch or roll follows the camera.
 */
package com.renlevex.libVisioMove;

public enum VgOrientationType {
    eVgOrientationFixed,
    eVgOrientationCameraFacing,
    eVgOrientationFixedModulo180degrees
}
