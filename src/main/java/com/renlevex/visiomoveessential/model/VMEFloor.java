package com.renlevex.visiomoveessential.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VMEFloor class
 */
public class VMEFloor {
    static final String sName = "name";
    static final String sShortName = "shortName";
    static final String sDescription = "description";
    static final String sLayer = "layer";
    static final String sConnectedFloors = "connectedFloors";
    static final String sStackHeightMin = "stackHeightMin";
    static final String sStackHeightMax = "stackHeightMax";
    static final String sStackGap = "stackGap";
    static final String sLevelIndex = "levelIndex";
    /**
     * Floor Id
     */
    public String mId;
    /**
     * Level index of the floor
     */
    public int mLevelIndex = 0; //0 by default

    /**
     * Floor name
     */
    public String mName;

    /**
     * Floor short name for UI
     */
    private String mShortName;

    /**
     * Floor description
     */
    public String mDescription;

    /**
     * Floor layer
     */
    public String mLayer;

    /**
     * List of connected floors
     */
    public List<String> mConnectedFloors = new ArrayList<>();


    /**
     * Defaults used when the JSON has no stack values. Each floor then takes 3 + 0.5 = 3.5 of
     * stack height.
     */
    static double sDefaultStackHeightMin = 0;
    static double sDefaultStackHeightMax = 3;
    static double sDefaultStackGap = 0.5;

    /**
     * Minimal height that should be allowed as offset of a stack level
     */
    public double mMinHeight;

    /**
     * Maximal height that should be allowed as deltaZ of a stack level
     */
    public double mMaxHeight;

    /**
     * Additional stack height as delta Z of a stack level
     */
    public double mStackGap;

    /**
     * Absolute height of a stack level
     */
    public double mStackHeight;

    /**
     * Constructor
     *
     * @param id          Floor Id
     * @param jsonFloor JSON description of the floor
     */
    public VMEFloor(String id, JSONObject jsonFloor) {
        // Initialize mId with the floor id.
        mId = id;
        // Compute mLayer from "layer".
        mLayer = jsonFloor.optString(sLayer);
        // Compute mLevelIndex from "levelIndex".
        mLevelIndex = jsonFloor.optInt(sLevelIndex);
        // Compute mName from "name".
        mName = jsonFloor.optString(sName, "");
        // Compute mShortName from "shortName".
        mShortName = jsonFloor.optString(sShortName, "");
        // Compute mDescription from "description".
        mDescription = jsonFloor.optString(sDescription, "");

        // optDouble also falls back to the default when the value is present but not numeric.
        mMinHeight = jsonFloor.optDouble(sStackHeightMin, sDefaultStackHeightMin);
        mMaxHeight = jsonFloor.optDouble(sStackHeightMax, sDefaultStackHeightMax);
        mStackGap = jsonFloor.optDouble(sStackGap, sDefaultStackGap);

        // Read the connected floors
        try {
            // Test if connections array exists
            if (jsonFloor.has(sConnectedFloors)) {
                // Build array of all connected floors
                JSONArray jsonArray = jsonFloor.getJSONArray(sConnectedFloors);
                // Ids are kept in array order, and duplicates are kept.
                for (int i = 0; i < jsonArray.length(); i++) {
                    String connectedFloorId = (String) jsonArray.get(i);
                    // Add each connected floor to the list
                    mConnectedFloors.add(connectedFloorId);
                }
            }
        }catch (JSONException e) {
            // A JSONException, for example when the value is not an array, keeps only the ids read
            // so far, and construction still completes.
            e.printStackTrace();
        }
    }

    /**
     * Localize the values for the current floor.
     *
     * @param mappings   Mapping between floor ID and a JSONObject that contains the key-value
     *                   for localizable values.
     */
    public void localize(JSONObject mappings) {
        // Get translated name
        JSONObject mapping = mappings.optJSONObject(mId);
        // If name and description were translated
        if (mapping != null) {
            // update with new values or default in case of multiple localization calls
            mName = mapping.optString(sName, mName);
            // Keys missing from the mapping keep their current value, so repeated calls only
            // overwrite what is translated.
            mShortName = mapping.optString(sShortName, mShortName);
            mDescription = mapping.optString(sDescription, mDescription);
        }
    }

}
