/*
 * Combines three checks into one: a location update is accepted only if the frequency, change and
 * map-limit strategies all accept it, and they are asked in that order.
 */
package com.renlevex.visiomoveessential.utils;

import com.renlevex.visiomoveessential.model.VMELocation;

import java.util.ArrayList;
import java.util.List;

public class VMELocationUpdateAcceptance implements VMELocationUpdateAcceptanceStrategy {

    List<VMELocationUpdateAcceptanceStrategy> mLocationUpdateAcceptanceStrategies;

    public VMELocationUpdateAcceptance(VMEPositionUtils positionUtils) {
        mLocationUpdateAcceptanceStrategies = new ArrayList<>();
        // frequency acceptance
        mLocationUpdateAcceptanceStrategies.add(new VMELocationUpdateAcceptanceFrequency());
        // delta only acceptance
        mLocationUpdateAcceptanceStrategies.add(new VMELocationUpdateAcceptanceDelta());
        // in loaded map limits acceptance
        mLocationUpdateAcceptanceStrategies.add(new VMELocationUpdateAcceptanceMapLimits(positionUtils));
    }

    @Override
    public boolean accept(VMELocation location) {
        // do not accept if any acceptance strategy is false
        boolean acceptance = true;
        // The loop stops at the first rejection, so later strategies are not called for that
        // location. The change strategy therefore records a new location only after the frequency
        // check passes, even if the map-limit check then rejects it.
        for (VMELocationUpdateAcceptanceStrategy strategy : mLocationUpdateAcceptanceStrategies) {
            acceptance = strategy.accept(location);
            if (acceptance == false)
                break;
        }
        return acceptance;
    }
}
