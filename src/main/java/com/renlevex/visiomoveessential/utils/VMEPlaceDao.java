package com.renlevex.visiomoveessential.utils;

import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgStringVector;
import com.renlevex.visiomoveessential.model.VMEPlace;
import com.renlevex.visiomoveessential.model.VMEPlaceDynamic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VMEPlace lookup class to store/retrieve from memory places.
 */
public class VMEPlaceDao {
    /**
     * Each added place goes into exactly one of these maps, chosen by its runtime class.
     */
    private Map<String, VMEPlace> mPlaces;
    private Map<String, VMEPlaceDynamic> mDynamicPlaces;

    /**
     * These are the IDs listed by the map module, fetched once in the constructor. add and remove
     * never change this list.
     */
    private List<String> mAllPlaceIDs;

    private VgIMapModule mVgMapModule;

    /**
     * Constructor. Populates the internal structures to store/retrieve from memory places.
     * @param vgMapModule The map module to retrieve all place ids from.
     */
    public VMEPlaceDao(VgIMapModule vgMapModule) {
        mPlaces = new HashMap<>();
        mDynamicPlaces = new HashMap<>();
        mAllPlaceIDs = new ArrayList<>();
        mVgMapModule = vgMapModule;

        // With a null module the list stays empty, so only added dynamic places count as known.
        if (mVgMapModule != null) {
            VgStringVector vgStringVector = new VgStringVector();
            mVgMapModule.queryAllPlaceIDs(vgStringVector);
            for (int i = 0; i< vgStringVector.size(); i++) {
                mAllPlaceIDs.add(vgStringVector.get(i));
            }
        }
    }

    /**
     * Saves a place in the internal data structures.
     * @param place A {@link VMEPlace} to be added to the internal data structure.
     */
    public void add(VMEPlace place) {
        // If the place is dynamic saves it in the dynamic place internal map.
        if (place instanceof VMEPlaceDynamic) {
            mDynamicPlaces.put(place.getID(), (VMEPlaceDynamic) place);
        }
        // Otherwise, save it in the static place internal map.
        else {
            mPlaces.put(place.getID(), place);
        }
    }

    /**
     * Checks if the place with the given place id is contained in the internal data structure.
     * @param placeID The place id to look for.
     * @return True if the place id is found; false otherwise.
     */
    public boolean contains(String placeID) {
        // Checks all known IDs rather than added places. An added static place counts only if the
        // map module listed its ID.
        return getAllIDs().contains(placeID);
    }

    /**
     * Retrieves a {@link VMEPlace} for its ID.
     * @param placeID The place id to look for.
     * @return The looked up place or null if not found.
     */
    public VMEPlace get(String placeID) {
        // The static map is searched first, so if both maps hold the same ID the static place is
        // returned.
        VMEPlace place = mPlaces.get(placeID);
        if (place == null) {
            place = mDynamicPlaces.get(placeID);
        }
        return place;
    }

    /**
     * Returns a list of the ids of the places that have been added.
     * @return A list of the ids of the added places.
     */
    public List<String> getActiveIDs() {
        List<String> result = new ArrayList<>();
        result.addAll(mPlaces.keySet());
        result.addAll(mDynamicPlaces.keySet());
        // The result is a snapshot and does not follow later adds or removes.
        return Collections.unmodifiableList(result);
    }

    /**
     * Returns a list of all the place ids.
     * @return A list of all the place ids.
     */
    public List<String> getAllIDs() {
        List<String> result = new ArrayList<>();
        result.addAll(mAllPlaceIDs);
        // An ID listed by the module and also added as a dynamic place appears twice.
        result.addAll(mDynamicPlaces.keySet());
        return Collections.unmodifiableList(result);
    }

    /**
     * Removes the place for the given place id, if any, from the internal data structure.
     * @param placeID The place id to look for.
     */
    public void remove(String placeID) {
        // This removes from both maps only. Module IDs stay, so contains still returns true for
        // them.
        mPlaces.remove(placeID);
        mDynamicPlaces.remove(placeID);
    }
}
