package com.renlevex.visiomoveessential.utils;

/**
 * Layout values shared by the map overlays.
 */
public class VMELayoutSpecification {

    /**
     * Drawing order of the objects added on the map: an object with a higher value is drawn
     * above an object with a lower one.
     * The route track and maneuver values are bases: the instruction decorators draw the
     * instruction of index i at (base - i), so a gap is left below each of them.
     */
    public enum VMEZIndexOrder {
        BUILDING_OVERLAY(100),
        DYNAMIC_PLACE_OVERLAY(200),
        ROUTE_TRACK_TRACK(2000),
        ROUTE_TRACK_CURRENT_OVERLAY(2100),
        ROUTE_MANEUVRE_OVERLAY(4000),
        ROUTE_MANEUVRE_CURRENT_OVERLAY(4100),
        ROUTE_START_WAYPOINT_END_OVERLAY(4200),
        LOCATION_MARKER_ACCURACY_OVERLAY(5000),
        LOCATION_MARKER_HEADING_OVERLAY(5100),
        LOCATION_MARKER_OVERLAY(5200),
        MARKER_OVERLAY(6000);

        private final int mValue;

        VMEZIndexOrder(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
