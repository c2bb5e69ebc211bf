package com.renlevex.visiomoveessential.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * VMEBuilding class
 */
public class VMEBuilding {
    /**
     * Building Id
     */
    public String mId;


    static final String sName = "name";
    static final String sShortName = "shortName";
    static final String sFloors = "floors";
    static final String sDefaultFloor = "defaultFloor";
    static final String sDescription = "description";
    static final String sDisplayIndex = "displayIndex";
    static final String sExploreTo = "exploreTo";
    static final String sExploreFrom = "exploreFrom";

    /**
     * Building name
     */
    public String mName;

    /**
     * Building short name for UI
     */
    public String mShortName;

    /**
     * Building Description
     */
    public String mDescription;

    /**
     * Map of VMEFloor for this building
     */
    public HashMap<String, VMEFloor> mFloors = new HashMap<>();

    /**
     * Id of the default selected floor
     */
    public String mDefaultFloorId;

    /**
     * Custom display order
     */
    public int mDisplayIndex;

    /**
     * Is the building explorable when it is not the current building
     */
    public Boolean mExploreTo;

    /**
     * Is the building explorable when it is the current building
     */
    public Boolean mExploreFrom;

    /**
     * Id of the ground floor
     */
    private String mGroundFloorId;

    /**
     * Constructor
     *
     * @param id Building id
     */
    public VMEBuilding(String id) {
        // Default building constructor
        mId = id;
        // Without JSON the id doubles as the name and short name, so the UI always has some text
        // to show.
        mName = id;
        mShortName = id;
    }

    /**
     * Constructor
     *
     * @param id         Building Id
     * @param jsonBuilding JSON description of the building
     */
    public VMEBuilding(String id, JSONObject jsonBuilding) {
        mId = id;
        mName = jsonBuilding.optString(sName, "");
        mShortName = jsonBuilding.optString(sShortName, "");
        mDescription = jsonBuilding.optString(sDescription, "");
        // The fallback is null, not "", so the ground-floor rule further down can tell that no
        // default floor was given.
        mDefaultFloorId = jsonBuilding.optString(sDefaultFloor, null);
        // A missing displayIndex reads as 0.
        mDisplayIndex = jsonBuilding.optInt(sDisplayIndex);
        // Both explore flags default to true when the keys are absent.
        mExploreTo = jsonBuilding.optBoolean(sExploreTo, true);
        mExploreFrom = jsonBuilding.optBoolean(sExploreFrom, true);

        // Find ground floor
        VMEFloor groundFloor = null;

        // Get floors object
        JSONObject jsonFloors = jsonBuilding.optJSONObject(sFloors);
        // If there is floors to create
        if (jsonFloors != null) {
            Iterator<String> it = jsonFloors.keys();
            while (it.hasNext()) {
                String floorId = it.next();
                JSONObject jsonFloor = jsonFloors.optJSONObject(floorId);
                VMEFloor newFloor = new VMEFloor(floorId, jsonFloor);
                // Build floors map
                mFloors.put(floorId, newFloor);
                // Ground floor is the one with the smallest non-negative level
                if (newFloor.mLevelIndex >= 0) {
                    // Negative levels can never be the ground floor, and a floor without
                    // levelIndex reads as level 0. When two floors share the lowest non-negative
                    // level, the first one returned by keys() wins.
                    if ((groundFloor == null) || (newFloor.mLevelIndex < groundFloor.mLevelIndex)) {
                        groundFloor = newFloor;
                    }
                }
            }

            // If the ground floor was determined
            if (groundFloor != null){
                // If every floor is below zero, mGroundFloorId stays null and mDefaultFloorId
                // keeps whatever the JSON gave.
                mGroundFloorId = groundFloor.mId;
                // If default floor is unknown build default floor on ground floor
                if (mDefaultFloorId == null) {
                    mDefaultFloorId = mGroundFloorId;
                }
            }
        }

        // This must run after mGroundFloorId is set, because the heights are shifted so that the
        // ground floor sits at 0.
        computeStackHeights();
    }

    /**
     * Computes the stack heights of all floors of this building.
     */
    private void computeStackHeights() {
        // Floors are stacked from the lowest level upward. Each floor starts at the top of the one
        // below it (stack + max height + gap) and is lowered by its own min height. With the
        // defaults (0, 3, 0.5), levels -1, 0 and 1 give 0, 3.5 and 7.0, which become -3.5, 0 and
        // 3.5 once the ground floor is taken as zero.
        List<VMEFloor> floors = getFloorList();

        double currentStackHeight = 0;
        double groundFloorStackHeight = 0;
        boolean first = true;

        for (VMEFloor floor : floors)
        {
            // The lowest floor is never lowered by its own min height. It always starts at 0
            // before the shift.
            if (!first)
                currentStackHeight -= floor.mMinHeight;

            first = false;

            floor.mStackHeight = currentStackHeight;
            if (floor.mId.equals(mGroundFloorId)) {
                groundFloorStackHeight = currentStackHeight;
            }

            currentStackHeight += (floor.mMaxHeight + floor.mStackGap);
        }

        // Make the stack heights relative to the ground floor.
        for (VMEFloor floor : floors)
        {
            // With no ground floor the offset stays 0, so heights remain relative to the lowest
            // floor.
            floor.mStackHeight -= groundFloorStackHeight;
        }
    }

    /**
     * Gets the list of floors sorted by level index.
     *
     */
    private List<VMEFloor> getFloorList() {
        List<VMEFloor> floors = new LinkedList<>();

        Iterator iterator = mFloors.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) iterator.next();
            floors.add((VMEFloor) mapEntry.getValue());
        }

        // Collections.sort is stable, so floors with equal level indexes keep the HashMap
        // iteration order.
        Collections.sort(floors, new Comparator<VMEFloor>() {
            public int compare(VMEFloor aFirstFloor, VMEFloor aSecondFloor) {
                if (aFirstFloor.mLevelIndex < aSecondFloor.mLevelIndex)
                    return -1;

                if (aFirstFloor.mLevelIndex > aSecondFloor.mLevelIndex)
                    return 1;

                return 0;
            }
        });

        return floors;
    }

    /**
     * Adds a floor to the collection.
     *
     * @param  aFloor  The floor to add to the collection.
     */
    public void addFloor(VMEFloor aFloor) {
        // The new floor becomes ground if there is no ground yet, or if it is non-negative and
        // either the current ground is negative or the new floor is lower. Stack heights are not
        // recomputed here.
        if (mGroundFloorId == null ||
            (aFloor.mLevelIndex >= 0 && (mFloors.get(mGroundFloorId).mLevelIndex < 0 || aFloor.mLevelIndex < mFloors.get(mGroundFloorId).mLevelIndex)))
        {
            mGroundFloorId = aFloor.mId;
        }

        // A floor whose id is already present replaces the earlier entry.
        mFloors.put(aFloor.mId, aFloor);
    }

    /**
     * Returns the scene context for the default floor.
     *
     * @return  The scene context for the default floor.
     */
    public VMESceneContext getDefaultScene() {
        // Set ground floor or default if set
        String floorId = (mDefaultFloorId != null && !mDefaultFloorId.isEmpty() ?
                mDefaultFloorId :
                mGroundFloorId);

        // floorId is null when there is neither a default nor a ground floor. An empty default id
        // also falls back to the ground floor.
        return new VMESceneContext(mId, floorId);
    }

    /**
     * Returns the floor that has the specific level index.
     *
     * @param  aLevelIndex   The level index to find in the collection.
     *
     * @return The floor if found in the collection, null otherwise.
     */
    public VMEFloor getFloorFromLevelIndex(int aLevelIndex) {
        VMEFloor foundFloor = null;

        Iterator iterator = mFloors.entrySet().iterator();
        while (iterator.hasNext()) {
            HashMap.Entry mapEntry = (HashMap.Entry) iterator.next();
            VMEFloor curFloor = ((VMEFloor) mapEntry.getValue());

            // Returns the first match in hash order, or null if no floor has this level.
            if (curFloor.mLevelIndex == aLevelIndex) {
                foundFloor = curFloor;
                break;
            }
        }

        return foundFloor;
    }

    /**
     * Returns the floor that has the specific floor id.
     *
     * @param  aFloorId   The floor id to find in the collection.
     *
     * @return The floor if found in the collection, null otherwise.
     */
    public VMEFloor getFloorWithId(String aFloorId) {
        VMEFloor foundFloor = null;

        Iterator iterator = mFloors.entrySet().iterator();
        while (iterator.hasNext()) {
            HashMap.Entry mapEntry = (HashMap.Entry) iterator.next();
            VMEFloor curFloor = ((VMEFloor) mapEntry.getValue());

            // This matches on the floor's own mId, not on the map key.
            if (curFloor.mId.equals(aFloorId)) {
                foundFloor = curFloor;
                break;
            }
        }

        return foundFloor;
    }

    /**
     * Returns the floor that uses the specific layer id.
     *
     * @param  aLayerId   The layer id to find in the collection.
     *
     * @return The floor if found in the collection, null otherwise.
     */
    public VMEFloor getFloorWithLayerId(String aLayerId) {
        VMEFloor foundFloor = null;

        Iterator iterator = mFloors.entrySet().iterator();
        while (iterator.hasNext()) {
            HashMap.Entry mapEntry = (HashMap.Entry) iterator.next();
            VMEFloor curFloor = ((VMEFloor) mapEntry.getValue());

            if (curFloor.mLayer.equals(aLayerId)) {
                foundFloor = curFloor;
                break;
            }
        }

        return foundFloor;
    }


    /**
     * Applies localization to the building and its floors
     *
     * @param mappings Mapping between IDs and a JSONObject that contains the localized values
     */
    public void localize(JSONObject mappings) {
        // Get translated name
        JSONObject mapping = mappings.optJSONObject(mId);

        // If name and description were translated
        if (mapping != null) {
            // update with new values or default
            // in case of multiple localization calls
            mName = mapping.optString(sName, mName);
            mShortName = mapping.optString(sShortName, mShortName);
            mDescription = mapping.optString(sDescription, mDescription);
        }

        // get each floor translation
        Iterator iterator = mFloors.entrySet().iterator();
        while (iterator.hasNext()) {
            HashMap.Entry mapEntry = (HashMap.Entry) iterator.next();
            VMEFloor curFloor = ((VMEFloor) mapEntry.getValue());
            // Each floor looks up its own id in the same mappings object, so building and floor
            // ids share one lookup table.
            curFloor.localize(mappings);
        }
    }
}
