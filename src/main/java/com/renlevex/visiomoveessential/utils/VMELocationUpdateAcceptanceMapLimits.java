/*
 * Accepts a location only if its position, converted to the map library's type by the shared
 * VMEPositionUtils, lies within the loaded map limits. It keeps no state between calls.
 */
package com.renlevex.visiomoveessential.utils;

import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.visiomoveessential.model.VMELocation;

public class VMELocationUpdateAcceptanceMapLimits implements VMELocationUpdateAcceptanceStrategy {

    VMEPositionUtils mPositionUtils;

    public VMELocationUpdateAcceptanceMapLimits(VMEPositionUtils positionUtils){
        mPositionUtils = positionUtils;
    }

    @Override
    public boolean accept(VMELocation location) {
        VgPosition position = mPositionUtils.convertVMEPosition(location.getPosition());
        // returns true if in loaded map limits
        return mPositionUtils.isPositionWithinMapLimits(position);
    }
}
