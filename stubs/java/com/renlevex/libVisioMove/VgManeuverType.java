/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgManeuverType: the maneuver at the end of a navigation instruction.
 */
package com.renlevex.libVisioMove;

public enum VgManeuverType {
    eVgManeuverTypeUnknown,
    eVgManeuverTypeStart,
    eVgManeuverTypeEnd,
    eVgManeuverTypeGoStraight,
    eVgManeuverTypeTurnGentleLeft,
    eVgManeuverTypeTurnGentleRight,
    eVgManeuverTypeTurnLeft,
    eVgManeuverTypeTurnRight,
    eVgManeuverTypeTurnSharpLeft,
    eVgManeuverTypeTurnSharpRight,
    eVgManeuverTypeUTurnLeft,
    eVgManeuverTypeUTurnRight,
    eVgManeuverTypeGoUp,
    eVgManeuverTypeGoDown,
    eVgManeuverTypeChangeModality,
    eVgManeuverTypeChangeLayer,
    eVgManeuverTypeWaypoint
}
