/*
 * Contract for location-update checks, where accept returns true to let an update through.
 */
package com.renlevex.visiomoveessential.utils;

import com.renlevex.visiomoveessential.model.VMELocation;

public interface VMELocationUpdateAcceptanceStrategy {

    boolean accept(VMELocation location);

}
