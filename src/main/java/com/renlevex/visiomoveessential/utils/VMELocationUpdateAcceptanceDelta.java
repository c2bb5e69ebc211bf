/*
 * Accepts a location only when it differs from the last accepted one, as judged by
 * VMELocation.equals, and then remembers it as the new reference.
 */
package com.renlevex.visiomoveessential.utils;

import com.renlevex.visiomoveessential.model.VMELocation;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.model.VMESceneContext;

public class VMELocationUpdateAcceptanceDelta implements VMELocationUpdateAcceptanceStrategy {
    VMELocation mAcceptedLocation;

    public VMELocationUpdateAcceptanceDelta(){
        VMESceneContext sceneContext = new VMESceneContext();
        // Seeds the reference with a zero position and two zero values, so a first update equal to
        // that seed is rejected.
        VMEPosition position = new VMEPosition(0.0, 0.0, 0.0, sceneContext);
        mAcceptedLocation = new VMELocation(position,0f,0f);
    }

    @Override
    public boolean accept(VMELocation location) {
        boolean accepted = false;
        if(!mAcceptedLocation.equals(location))
        {
            accepted = true;
            mAcceptedLocation = location;
        }
        return accepted;
    }
}
