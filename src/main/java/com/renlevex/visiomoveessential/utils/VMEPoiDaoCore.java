package com.renlevex.visiomoveessential.utils;

import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgPOIDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * VgPOIDescriptor lookup class to store/retrieve from memory POIs.
 */
public class VMEPoiDaoCore implements VMEPoiDao {
    /**
     * Must be non-null, since get queries it on every cache miss.
     */
    VgIMapModule mVgMapModule;
    Map<String, VgPOIDescriptor> mPOIs = new HashMap<>();

    /**
     * Constructor.
     * @param mapModule The map module to query POI descriptors from.
     */
    public VMEPoiDaoCore(VgIMapModule mapModule) {
        mVgMapModule = mapModule;
    }

    /**
     * Retrieves a {@link VgPOIDescriptor} for its ID.
     * @param id The POI id to look for.
     * @return The looked up POI or null if not found.
     */
    @Override
    public VgPOIDescriptor get(String id) {
        VgPOIDescriptor poiDesc = mPOIs.get(id);
        // Only descriptors found by the map module are cached
        if ((poiDesc == null)) {
            VgPOIDescriptor queriedDesc = new VgPOIDescriptor();
            // Failed queries are not cached, so an unknown id reaches the map module on every call
            // and returns null.
            if (mVgMapModule.queryPOIDescriptor(id, queriedDesc)) {
                mPOIs.put(id, queriedDesc);
                poiDesc = queriedDesc;
            }
        }
        return poiDesc;
    }


    /**
     * Removes the poi for the given id, if any, from the internal data structure.
     * @param id The poi id to look for.
     */
    @Override
    public void remove(String id) {
        // This only drops the cached descriptor. The next get queries the map module again and can
        // cache it anew.
        mPOIs.remove(id);
    }
}
