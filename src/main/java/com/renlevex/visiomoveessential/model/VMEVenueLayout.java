package com.renlevex.visiomoveessential.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Class modelizing the layout of a venue.
 */
public class VMEVenueLayout {
    /**
     * The name of the layout
     */
    public String mName;
    /**
     * The short name of the layout (used for display)
     */
    private String mShortName;
    /**
     * The name of the global layer, that contains the markers that should be displayed when the user
     * is not inside a building.
     */
    public String mGlobalLayerName;
    /**
     * The ID of the building that should be displayed when the user enters global mode.
     */
    public String mDefaultBuilding;
    /**
     * The map of buildings.
     */
    public HashMap<String, VMEBuilding> mBuildings = new HashMap<>();

    /**
     * Leaves every string null and the building map empty, so both isFloorModeAvailable and
     * isGlobalModeAvailable return false until the fields are filled in.
     */
    public VMEVenueLayout() {

    }

    /**
     Instantiates a venue layout from a JSON object. The keys of the JSON object are:

     "name": A string that represents the name of the layout.
     "shortName": A string that represents the short name of the layout, used for display.
     "layer": A string that represents the name of the layer hat contains the markers displayed when the user is not inside a building
     "defaultBuilding": A string that represents the ID of the building to display when user enters the layout
     "buildings": A JSON object with building IDs as keys and JSON objects describing the buildings as values.

     * @param venueLayoutJSO The JSON object to instantiate a venue from
     */
    public VMEVenueLayout(JSONObject venueLayoutJSO) {
        // optString returns an empty string for a missing key, so these four fields are never null
        // after this constructor. A missing "layer" therefore means no global mode.
        mName = venueLayoutJSO.optString("name");
        mShortName = venueLayoutJSO.optString("shortName");
        mGlobalLayerName = venueLayoutJSO.optString("layer");
        mDefaultBuilding = venueLayoutJSO.optString("defaultBuilding");

        // Null when "buildings" is absent or not an object. The layout then has no buildings and
        // floor mode is unavailable.
        JSONObject buildingsJSO = venueLayoutJSO.optJSONObject("buildings");
        if (buildingsJSO != null) {
            Iterator<String> buildingIdsIterator = buildingsJSO.keys();
            while (buildingIdsIterator.hasNext()) {
                String buildingId = buildingIdsIterator.next();
                // Null when this value is not a JSON object; it is still passed to VMEBuilding as
                // it is.
                JSONObject buildingJSO = buildingsJSO.optJSONObject(buildingId);
                // The keys of the buildings object become the map keys, and each building also
                // receives its key as its ID.
                mBuildings.put(buildingId, new VMEBuilding(buildingId, buildingJSO));
            }
        }

    }

    /**
     * Get the building that contains the floor with the given ID, null otherwise.
     *
     * @param floorId The ID of a floor
     * @return The building that contains the floor with the given ID, null otherwise
     */
    public VMEBuilding getBuildingForFloorId(String floorId) {
        // Linear scan over every floor of every building. HashMap iteration order is unspecified,
        // so if two buildings share a floor ID, which building is returned is not defined.
        VMEBuilding result = null;
        for (Map.Entry<String, VMEBuilding> entry : mBuildings.entrySet()) {
            for (Map.Entry<String, VMEFloor> floorEntry : entry.getValue().mFloors.entrySet()) {
                // Compares against the floor's own mId, not the map key. A null floorId never
                // matches.
                if (floorEntry.getValue().mId.equals(floorId)) {
                    result = entry.getValue();
                    break;
                }
            }
            // Stops the outer loop once the inner loop has found the floor.
            if (result != null) {
                break;
            }
        }
        return result;
    }

    /**
     * Get context the source scene corresponding to the default floor.
     *
     * @return The context the source scene corresponding to the default floor.
     */
    public VMESceneContext getDefaultSceneContext() {
        // Floor mode takes priority over global mode. The result is null when neither mode is
        // available or the default building cannot be resolved.
        VMESceneContext result = null;

        if (isFloorModeAvailable()) {
            String defaultBuildingID = null;
            // With no explicit default building, the building whose mDisplayIndex is 0 is used. If
            // no building has index 0, the ID stays null and no scene is returned.
            if (mDefaultBuilding == null || mDefaultBuilding.isEmpty()) {
                for (VMEBuilding building : mBuildings.values()) {
                    if (building.mDisplayIndex == 0) {
                        defaultBuildingID = building.mId;
                        break;
                    }
                }
            } else {
                defaultBuildingID = mDefaultBuilding;
            }

            if (defaultBuildingID != null) {
                // mDefaultBuilding may name an ID that is not in the map; the result then stays
                // null.
                VMEBuilding defaultBuilding = mBuildings.get(defaultBuildingID);
                if (defaultBuilding != null) {
                    result = defaultBuilding.getDefaultScene();
                }
            }

        } else if (isGlobalModeAvailable()) {
            // Global-only layouts get the no-argument context, which getSceneForLayerName also
            // returns for the exterior.
            result = new VMESceneContext();
        }

        return result;
    }

    /**
     * Get the display name for the layer corresponding to the given layer name.
     *
     * @param layerName The layer name to search display name for.
     * @return The display name for the layer corresponding to the given layer name, or the layer name itself if no scene has that layer.
     */
    public String getDisplayNameForLayerName(String layerName) {
        // Order: unknown layer returns the name unchanged, the global layer returns
        // mGlobalLayerName, and a floor layer returns that floor's name.
        VMESceneContext targetSceneContext = getSceneForLayerName(layerName);
        if (targetSceneContext == null) {
            return layerName;
        } else if (targetSceneContext.isOutside()) {
            // An outside scene is only returned when mGlobalLayerName matches layerName, so this
            // equals the name passed in.
            return mGlobalLayerName;
        } else {
            // The scene's floor was found by scanning the floors, so a building exists. The next
            // line relies on mFloors being keyed by the floor's mId.
            VMEBuilding targetBuilding = getBuildingForFloorId(targetSceneContext.getFloorID());
            VMEFloor targetFloor = targetBuilding.mFloors.get(targetSceneContext.getFloorID());
            return targetFloor.mName;
        }
    }

    /**
     * Get the name of the layer for the given SceneContext, null otherwise.
     *
     * @param sceneContext A VMESceneContext corresponding that the caller wants to get the layer name for
     * @return The name of the layer for the given SceneContext, null otherwise.
     */
    public String getLayerName(VMESceneContext sceneContext) {
        // An outside context yields a layer name only when a global layer is defined; otherwise
        // the method falls through to null.
        if (sceneContext.isOutside()) { // isGlobalMode
            if (isGlobalModeAvailable()) {
                return mGlobalLayerName;
            }
        } else {
            // Both lookups are by map key. The result is null if either the building ID or the
            // floor ID is unknown.
            VMEBuilding building = mBuildings.get(sceneContext.getBuildingID());

            if (building != null) {
                VMEFloor floor = building.mFloors.get(sceneContext.getFloorID());

                if (floor != null) {
                    return floor.mLayer;
                }
            }
        }
        return null;
    }

    /**
     * Get the corresponding VMESceneContext for a given layer name.
     * <p/>
     * If the layer name is the global layer name, the result will be a VMESceneContext for the exterior.
     * If the layer name corresponds to a floor, the regulting VMESceneContext will represent this floor.
     * If no scene corresponds to the layer name, the result will be null.
     *
     * @param layerName A layer name to search scene for.
     * @return a VMESceneContext for the given layer name or null
     */
    public VMESceneContext getSceneForLayerName(String layerName) {
        // Checked before any floor, so a floor whose layer has the global layer's name is never
        // returned. The availability check also keeps contentEquals from being called on a null
        // name.
        if (isGlobalModeAvailable() && mGlobalLayerName.contentEquals(layerName)) {
            return new VMESceneContext();
        } else {
            for (Map.Entry<String, VMEBuilding> buildingEntry : mBuildings.entrySet()) {
                for (Map.Entry<String, VMEFloor> floorEntry : buildingEntry.getValue().mFloors.entrySet()) {
                    // Returns the first matching floor in HashMap order, carrying both the
                    // building ID and the floor ID.
                    if (floorEntry.getValue().mLayer.equals(layerName)) {
                        return new VMESceneContext(buildingEntry.getValue().mId, floorEntry.getValue().mId);
                    }
                }
            }
        }
        // not found
        return null;
    }

    /**
     * Return if the layout has a floor mode, i.e. if it has at least one building.
     *
     * @return true if the layout has a floor mode, i.e. if it has at least one building, false otherwise.
     */
    public boolean isFloorModeAvailable() {
        return mBuildings.size() > 0;
    }

    /**
     * Return if the layout has a global mode, i.e. if the global layer is defined.
     *
     * @return true if the layout has a global mode, i.e. if the global layer is defined, false otherwise.
     */
    public boolean isGlobalModeAvailable() {
        // An empty name counts as undefined, which is what the JSON constructor stores when
        // "layer" is missing.
        return (mGlobalLayerName != null) && (!mGlobalLayerName.isEmpty());
    }

    /**
     * Localizes all the buildings contained in the layout and the layout itself using the given localization dictionary
     *
     * @param localizationJSO the localization dictionary
     */
    public void localize(JSONObject localizationJSO) {
        // Global layer localization
        JSONObject globalLayerLocalizationJSO = localizationJSO.optJSONObject(mGlobalLayerName);

        // The dictionary entry keyed by the global layer name renames the layout itself. The
        // fallback in optString keeps the current value when a key is missing.
        if (globalLayerLocalizationJSO != null) {
            mName = globalLayerLocalizationJSO.optString("name", mName);
            mShortName = globalLayerLocalizationJSO.optString("shortName", mShortName);
        }

        // Buildings localization
        for (Map.Entry<String, VMEBuilding> buildingEntry : mBuildings.entrySet()) {
            // Every building localizes itself from the same dictionary.
            buildingEntry.getValue().localize(localizationJSO);
        }
    }

    /**
     * Retrieve the building and floor corresponding to parameters.
     * <p/>
     * Retrieving is prioritized in the following order:
     * <ol>
     * <li>if a non null and non empty valid buildingId is provided, it is used to retrieve the corresponding VMEBuilding
     * if buildingId is null or empty, then the associated floorId is used to retrieve the VMEBuilding containing the corresponding VMEFloor</li>
     * then the floor is retrieved using the floor id, or, if floor id is null ot empty, the default floor
     * of the building is returned</li>
     * <li>If no valid buildingId and floorId is provided, the built building is set to null (in outside case)</li>
     * <li>If no section succeeded, the function returns false</li>
     * </ol>
     *
     * @param buildingId The ID of the building that should contain the floor to retrieve. <code>null</code> or empty for outside scene.
     * @param floorId    The ID of the floor to retrieve.
     * @param building   The building in which the floor has been retrieved.
     * @param floor      The floor that has been retrieved.
     * @return true if a building and a floor have been retrieved.
     */
    public boolean retrieveBuildingAndFloor(String buildingId, String floorId, VMEBuilding[] building,
                                            VMEFloor[] floor) {
        // building and floor are out-parameters written at index 0, so each needs at least one
        // element. When false is returned, the slots may hold a building with no floor, or the
        // caller's earlier values; read them only when true.
        boolean result = false;

        // The outside case needs both IDs empty and a global layer defined. If both are empty and
        // there is no global layer, no branch applies and the result is false.
        if ((buildingId == null || buildingId.isEmpty()) && (floorId == null || floorId.isEmpty()) && (mGlobalLayerName != null && !mGlobalLayerName.isEmpty())) {
            // outside case
            building[0] = null;
            floor[0] = null;
            result = true;
        } else if (buildingId != null && !buildingId.isEmpty()) {
            // case of a valid building ID
            building[0] = mBuildings.get(buildingId);
            if (building[0] != null) {
                // case of a valid floor Id
                if (floorId != null && !floorId.isEmpty()) {
                    floor[0] = building[0].getFloorWithId(floorId);
                    if (floor[0] != null) {
                        result = true;
                    }
                } else if (building[0].mDefaultFloorId != null && !building[0].mDefaultFloorId.isEmpty()) {
                    // No floor Id, checking if there is a default floor ID
                    floor[0] = building[0].getFloorWithId(building[0].mDefaultFloorId);
                    if (floor[0] != null) {
                        result = true;
                    } else {
                        // Fallback on the first level by display index
                        floor[0] = building[0].getFloorFromLevelIndex(0);
                        if (floor[0] != null) {
                            result = true;
                        }
                    }
                }
            }
        } else if (floorId != null && !floorId.isEmpty()) {
            // no valid building ID provided but still a valid floor ID
            building[0] = getBuildingForFloorId(floorId);
            if (building[0] != null) {
                floor[0] = building[0].getFloorWithId(floorId);
                if (floor[0] != null) {
                    result = true;
                }
            }
        }
        return result;
    }
}
