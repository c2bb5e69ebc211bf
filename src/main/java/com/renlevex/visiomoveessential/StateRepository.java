/*
 * Names application states by string key: a static table, filled once when the class is first
 * initialized, maps each key to a VMEState constant so callers can look a state up by name.
 */
package com.renlevex.visiomoveessential;

import com.renlevex.visiomoveessential.model.VMEState;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Holds application state map.
 */
public class StateRepository {
    /**
     * Values are typed Serializable, so each VMEState stored here must be Serializable; a lookup
     * of an unknown key returns null.
     */
    public static HashMap<String, Serializable> smStates = new HashMap<String, Serializable>();

    static
    {
        smStates.put("loadMap", VMEState.LOAD_MAP);
        smStates.put("updateBundle", VMEState.UPDATE_BUNDLE);
        smStates.put("loadParameters", VMEState.LOAD_PARAMETERS);
        smStates.put("routeSetup", VMEState.ROUTE_SETUP);
        smStates.put("error", VMEState.ERROR);
        smStates.put("selectDataset", VMEState.SELECT_DATASET);
        smStates.put("placeInfo", VMEState.PLACE_INFO);
        smStates.put("route", VMEState.ROUTE);
        smStates.put("loadPlaceData", VMEState.LOAD_PLACE_DATA);
        smStates.put("locatePlace", VMEState.LOCATE_PLACE);
        smStates.put("map", VMEState.MAP);
    }
}
