/*
 * Looks up POI descriptors through a wrapped core lookup, and when the core knows nothing of an
 * id, it treats the id as a floor. If the venue layout places that floor in a building whose POI
 * is known, it copies the building's bounds, center, heading and height into a new descriptor that
 * carries the floor's layer. These built descriptors are cached here, apart from the inner cache,
 * and remove clears both caches.
 */
package com.renlevex.visiomoveessential.utils;

import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.visiomoveessential.model.VMEBuilding;
import com.renlevex.visiomoveessential.model.VMEFloor;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;

import java.util.HashMap;
import java.util.Map;

public class VMEPoiDaoFloorDecorator implements VMEPoiDao {
    Map<String, VgPOIDescriptor> mPOIs = new HashMap<>();
    VMEPoiDaoCore mInner;
    VMEVenueLayout mVenueLayout;

    public VMEPoiDaoFloorDecorator(VMEPoiDaoCore inner, VMEVenueLayout venueLayout) {
        mInner = inner;
        mVenueLayout = venueLayout;
    }

    @Override
    public VgPOIDescriptor get(String id) {
        // The core result wins, so no descriptor is built for an id that the map module knows.
        VgPOIDescriptor result = mInner.get(id);
        if (result == null) {
            // Unknown POI: it may be a floor, built from its building's POI
            result = mPOIs.get(id);
            if (result == null) {
                VMEBuilding building = mVenueLayout.getBuildingForFloorId(id);
                if (building != null) {
                    VgPOIDescriptor buildingPOI = mInner.get(building.mId);
                    if (buildingPOI != null) {
                        VMEFloor floor = building.getFloorWithId(id);
                        if (floor != null) {
                            result = new VgPOIDescriptor();
                            result.setMBoundingPositions(buildingPOI.getMBoundingPositions());
                            result.setMCenter(buildingPOI.getMCenter());
                            result.setMHeading(buildingPOI.getMHeading());
                            result.setMHeight(buildingPOI.getMHeight());
                            result.setMLayerName(floor.mLayer);
                            // A failure at any step is not cached, so the same id is tried again
                            // on the next call.
                            mPOIs.put(id, result);
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void remove(String id) {
        mInner.remove(id);
        mPOIs.remove(id);
    }
}
