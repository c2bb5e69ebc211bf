package com.renlevex.visiomoveessential.utils;

import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgManeuverType;
import com.renlevex.visiomoveessential.R;

import java.util.HashMap;

/**
 * Utility class to retrieve resources (icons and strings) for each maneuver type.
 */
public class VMENavigationUtils {
    /**
     * Three lookup tables keyed by maneuver type. They are filled once in the static block and
     * only read afterwards.
     */
    private static HashMap<VgManeuverType, Integer> smManeuverMarkerResources;
    private static HashMap<VgManeuverType, Integer> smManeuverIconResources;
    private static HashMap<VgManeuverType, Integer> smManeuverActionRes;

    static {
        // The marker and icon tables share the same sixteen keys. Unknown has no entry in them, so
        // their getters return 0 for it.
        smManeuverMarkerResources = new HashMap<>();
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeGoStraight, R.drawable.marker_instruction_go_straight);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeTurnGentleRight, R.drawable.marker_instruction_turn_gentle_right);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeTurnGentleLeft, R.drawable.marker_instruction_turn_gentle_left);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeTurnRight, R.drawable.marker_instruction_turn_right);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeTurnLeft, R.drawable.marker_instruction_turn_left);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeTurnSharpRight, R.drawable.marker_instruction_turn_sharp_right);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeTurnSharpLeft, R.drawable.marker_instruction_turn_sharp_left);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeUTurnRight, R.drawable.marker_instruction_uturn_right);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeUTurnLeft, R.drawable.marker_instruction_uturn_left);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeStart, R.drawable.marker_instruction_start);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeEnd, R.drawable.marker_instruction_end);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeGoUp, R.drawable.marker_instruction_go_up);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeGoDown, R.drawable.marker_instruction_go_down);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeChangeModality, R.drawable.marker_instruction_change_modality);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeChangeLayer, R.drawable.marker_instruction_change_layer);
        smManeuverMarkerResources.put(VgManeuverType.eVgManeuverTypeWaypoint, R.drawable.marker_instruction_waypoint);

        smManeuverIconResources = new HashMap<>();
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeGoStraight, R.drawable.icon_instruction_go_straight);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeTurnGentleRight, R.drawable.icon_instruction_turn_gentle_right);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeTurnGentleLeft, R.drawable.icon_instruction_turn_gentle_left);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeTurnRight, R.drawable.icon_instruction_turn_right);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeTurnLeft, R.drawable.icon_instruction_turn_left);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeTurnSharpRight, R.drawable.icon_instruction_turn_sharp_right);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeTurnSharpLeft, R.drawable.icon_instruction_turn_sharp_left);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeUTurnRight, R.drawable.icon_instruction_uturn_right);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeUTurnLeft, R.drawable.icon_instruction_uturn_left);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeStart, R.drawable.icon_instruction_start);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeEnd, R.drawable.icon_instruction_end);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeGoUp, R.drawable.icon_instruction_go_up);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeGoDown, R.drawable.icon_instruction_go_down);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeChangeModality, R.drawable.icon_instruction_change_modality);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeChangeLayer, R.drawable.icon_instruction_change_layer);
        smManeuverIconResources.put(VgManeuverType.eVgManeuverTypeWaypoint, R.drawable.icon_instruction_waypoint);

        smManeuverActionRes = new HashMap<>();
        // Only the action table maps Unknown, so every type with a marker or icon also has a
        // string.
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeUnknown, R.string.Navigation_Unknown);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeGoStraight, R.string.Navigation_GoStraight);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeTurnGentleRight, R.string.Navigation_TurnGentleRight);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeTurnGentleLeft, R.string.Navigation_TurnGentleLeft);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeTurnRight, R.string.Navigation_TurnRight);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeTurnLeft, R.string.Navigation_TurnLeft);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeTurnSharpRight, R.string.Navigation_TurnSharpRight);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeTurnSharpLeft, R.string.Navigation_TurnSharpLeft);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeUTurnRight, R.string.Navigation_UTurnRight);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeUTurnLeft, R.string.Navigation_UTurnLeft);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeStart, R.string.Navigation_Start);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeEnd, R.string.Navigation_End);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeGoUp, R.string.Navigation_GoUp);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeGoDown, R.string.Navigation_GoDown);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeChangeModality, R.string.Navigation_ChangeModality);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeChangeLayer, R.string.Navigation_ChangeLayer);
        smManeuverActionRes.put(VgManeuverType.eVgManeuverTypeWaypoint, R.string.Navigation_Waypoint);
    }

    /**
     * Returns a resource id for the given {@link VgManeuverType}.
     * @param type The requested maneuver type.
     * @return The resource id of the string corresponding to the maneuver type.
     */
    public static int getManeuverActionManeuverType(VgManeuverType type) {
        // There is no fallback here. The value is unboxed straight from the table, so the type
        // must be one of the keys put in the static block. actionForManeuverType is the variant
        // that falls back to Unknown.
        return smManeuverActionRes.get(type);
    }

    /**
     * Returns a resource id for the given {@link VgManeuverType}.
     * @param type The requested maneuver type.
     * @return The resource id of the marker corresponding to the maneuver type, 0 if it has none.
     */
    public static int getMarkerResForManeuverType(VgManeuverType type) {
        // A missing key yields 0, which Android never uses as a resource id. Callers can test for
        // 0 to draw no marker.
        Integer res = smManeuverMarkerResources.get(type);
        return res != null ? res : 0;
    }

    /**
     * Returns a resource id for the given {@link VgManeuverType}.
     * @param type The requested maneuver type.
     * @return The resource id of the icon corresponding to the maneuver type, 0 if it has none.
     */
    public static int getIconResForManeuverType(VgManeuverType type) {
        Integer res = smManeuverIconResources.get(type);
        return res != null ? res : 0;
    }

    /**
     * Returns a {@link VgManeuverType} for the instruction corresponding to the given index.
     * @param currentNavigationRef A VgINavigationRefPtr containing the results of a computed itinerary.
     * @param idx The index of the instruction.
     * @return The corrected maneuver type.
     */
    public static VgManeuverType correctManeuverType(VgINavigationRefPtr currentNavigationRef, int idx) {
        // Find out correct maneuver type (in case floor change instructions are merged)
        VgINavigationInstructionConstRefPtr instructionRefPtr = new VgINavigationInstructionConstRefPtr(currentNavigationRef.getInstruction(idx));
        // The instruction's own type is the default. It is kept when merging is off or when none
        // of the checks below match.
        VgManeuverType correctManeuverType = instructionRefPtr.getManeuverType();

        // With floor changes merged, the type is derived again by comparing this instruction with
        // the next one. The checks run in order and the first match wins. If both modality and
        // layer differ, the result is ChangeModality, not GoUp or GoDown.
        if (currentNavigationRef.getRequestParameters().getMMergeFloorChangeInstructions()) {

            // An invalid next instruction is taken to mean there is none, so the last instruction
            // always becomes End.
            VgINavigationInstructionConstRefPtr nextInstructionRefPtr = new VgINavigationInstructionConstRefPtr(currentNavigationRef.getInstruction(idx + 1));
            if (!nextInstructionRefPtr.isValid()) {
                correctManeuverType = VgManeuverType.eVgManeuverTypeEnd;
            } else if (!instructionRefPtr.getModality().equals(nextInstructionRefPtr.getModality())) {
                correctManeuverType = VgManeuverType.eVgManeuverTypeChangeModality;
            } else if (instructionRefPtr.getDestinationIndex() != nextInstructionRefPtr.getDestinationIndex()) {
                // A different destination index means a waypoint lies between the two
                // instructions.
                correctManeuverType = VgManeuverType.eVgManeuverTypeWaypoint;
            } else if (!instructionRefPtr.getLayer().equals(nextInstructionRefPtr.getLayer())) {
                // Layer change: the height difference tells whether it goes up, down or stays level
                float deltaH = nextInstructionRefPtr.getHeight() - instructionRefPtr.getHeight();
                // Heights are compared exactly as floats. From 0 to 4, deltaH is 4 and gives GoUp.
                // From 4 to 0 it gives GoDown. Equal heights on different layers give ChangeLayer.
                if (deltaH > 0) {
                    correctManeuverType = VgManeuverType.eVgManeuverTypeGoUp;
                } else if (deltaH < 0) {
                    correctManeuverType = VgManeuverType.eVgManeuverTypeGoDown;
                } else {
                    correctManeuverType = VgManeuverType.eVgManeuverTypeChangeLayer;
                }
            }
        }
        return correctManeuverType;
    }

    /**
     * Returns a string resource id for the given {@link VgManeuverType}.
     * @param maneuverType The requested maneuver type.
     * @return The resource id of the string corresponding to the maneuver type.
     */
    public static int actionForManeuverType(VgManeuverType maneuverType) {
        // A type missing from the table, including null, falls back to the Unknown string rather
        // than failing.
        Integer guidanceAction = smManeuverActionRes.get(maneuverType);
        if (guidanceAction != null) {
            return guidanceAction;
        } else {
            return R.string.Navigation_Unknown;
        }
    }
}
