package com.renlevex.visiomoveessential.utils;

import com.renlevex.libVisioMove.VgPOIDescriptor;

/**
 * VgPOIDescriptor lookup interface to store/retrieve from memory POIs.
 */
public interface VMEPoiDao {
    /**
     * Retrieves a {@link VgPOIDescriptor} for its ID.
     * @param id The POI id to look for.
     * @return The looked up POI or null if not found.
     */
    VgPOIDescriptor get(String id);

    /**
     * Removes the poi for the given id, if any, from the internal data structure.
     * @param id The poi id to look for.
     */
    void remove(String id);
}
