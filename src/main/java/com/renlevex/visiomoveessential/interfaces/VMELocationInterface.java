package com.renlevex.visiomoveessential.interfaces;

import android.location.Location;

import com.renlevex.visiomoveessential.model.VMELocation;
import com.renlevex.visiomoveessential.model.VMEPosition;

/**
 * Interface to feed the map with the user's location.
 */
public interface VMELocationInterface {

    /**
     * Creates a location on the map from an Android location.
     * @param location An Android location.
     * @return The location on the map, or null if it cannot be created.
     */
    VMELocation createLocationFromLocation(Location location);

    /**
     * Creates a position on the map from an Android location.
     * @param location An Android location.
     * @return The position on the map, or null if it cannot be created.
     */
    VMEPosition createPositionFromLocation(Location location);

    /**
     * Updates the user's location.
     * @param location The new location, or null if the location is unknown.
     */
    void updateLocation(VMELocation location);
}
