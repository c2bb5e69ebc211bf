package com.renlevex.visiomoveessential.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The application parameters of a map bundle, read from its vg_app_params.json:
 * <pre>
 * { "compass":     { "enabled": true },
 *   "explore":     { "pitch": -60.0 },
 *   "locatePlace": { "buttonAvailable": true },
 *   "location":    { "buttonAvailable": true },
 *   "navigation":  { "navigationViewAvailable": true, "optionsButtonAvailable": true },
 *   "routing":     { "routeWidth": 1.5, "recomputeWhenLostDistance": 0.0,
 *                    "accessibleRouteAttributes": [ ... ], "accessibleRouteModalities": [ ... ] },
 *   "statistics":  { "enabled": false, "logCamera": false, "logInterest": false, "logLocation": false } }
 * </pre>
 * Every key is optional; a missing file or key gives the default value shown above.
 */
public class VMEAppParams {

    /**
     * Parameters of the compass
     */
    public static class CompassParams {
        // the compass orients the camera and its button is shown
        public boolean mEnabled;

        CompassParams(JSONObject data) {
            mEnabled = data.optBoolean("enabled", true);
        }
    }

    /**
     * Parameters of the camera when exploring the venue
     */
    public static class ExploreParams {
        // pitch of the camera, in degrees
        public double mPitch;

        ExploreParams(JSONObject data) {
            mPitch = data.optDouble("pitch", -60.0);
        }
    }

    /**
     * Parameters of the place search
     */
    public static class LocatePlaceParams {
        public boolean mButtonAvailable;

        LocatePlaceParams(JSONObject data) {
            mButtonAvailable = data.optBoolean("buttonAvailable", true);
        }
    }

    /**
     * Parameters of the user's location
     */
    public static class LocationParams {
        public boolean mButtonAvailable;

        LocationParams(JSONObject data) {
            mButtonAvailable = data.optBoolean("buttonAvailable", true);
        }
    }

    /**
     * Parameters of the navigation
     */
    public static class NavigationParams {
        public boolean mNavigationViewAvailable;
        public boolean mOptionsButtonAvailable;

        NavigationParams(JSONObject data) {
            mNavigationViewAvailable = data.optBoolean("navigationViewAvailable", true);
            mOptionsButtonAvailable = data.optBoolean("optionsButtonAvailable", true);
        }
    }

    /**
     * Parameters of the route computation and display
     */
    public static class RoutingParams {
        // width of the route line, in meters
        public double mRouteWidth;
        // distance from the route, in meters, beyond which the route is computed again; 0 never
        public double mRecomputeWhenLostDistance;
        // attributes and modalities excluded from accessible routes
        public List<String> mAccessibleRouteAttributes;
        public List<String> mAccessibleRouteModalities;

        RoutingParams(JSONObject data) {
            mRouteWidth = data.optDouble("routeWidth", 1.5);
            mRecomputeWhenLostDistance = data.optDouble("recomputeWhenLostDistance", 0.0);
            mAccessibleRouteAttributes = getStrings(data.optJSONArray("accessibleRouteAttributes"));
            mAccessibleRouteModalities = getStrings(data.optJSONArray("accessibleRouteModalities"));
        }
    }

    public CompassParams mCompassParams;
    public ExploreParams mExploreParams;
    public LocatePlaceParams mLocatePlaceParams;
    public LocationParams mLocationParams;
    public NavigationParams mNavigationParams;
    public RoutingParams mRoutingParams;
    public VMEStatisticsParams mStatisticsParams;

    /**
     * Constructor for the application parameters
     * @param data the content of vg_app_params.json, or null for the default parameters
     */
    public VMEAppParams(JSONObject data) {
        if (data == null) {
            data = new JSONObject();
        }
        mCompassParams = new CompassParams(getGroup(data, "compass"));
        mExploreParams = new ExploreParams(getGroup(data, "explore"));
        mLocatePlaceParams = new LocatePlaceParams(getGroup(data, "locatePlace"));
        mLocationParams = new LocationParams(getGroup(data, "location"));
        mNavigationParams = new NavigationParams(getGroup(data, "navigation"));
        mRoutingParams = new RoutingParams(getGroup(data, "routing"));

        JSONObject statistics = getGroup(data, "statistics");
        mStatisticsParams = new VMEStatisticsParams();
        mStatisticsParams.mEnabled = statistics.optBoolean("enabled", false);
        mStatisticsParams.mLogCamera = statistics.optBoolean("logCamera", false);
        mStatisticsParams.mLogInterest = statistics.optBoolean("logInterest", false);
        mStatisticsParams.mLogLocation = statistics.optBoolean("logLocation", false);
    }

    private static JSONObject getGroup(JSONObject data, String name) {
        JSONObject group = data.optJSONObject(name);
        return group != null ? group : new JSONObject();
    }

    private static List<String> getStrings(JSONArray array) {
        List<String> strings = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                strings.add(array.optString(i));
            }
        }
        return strings;
    }
}
