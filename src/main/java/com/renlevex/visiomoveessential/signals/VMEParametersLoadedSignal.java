package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.model.VMEAppParams;
import com.renlevex.visiomoveessential.model.VMETheme;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;

/**
 * Signal sent once the parameters of the bundle have been loaded.
 */
@Signal(name = "ParametersLoaded")
public class VMEParametersLoadedSignal extends AbstractSignal {
    public VMEAppParams mAppParams;
    public VMEVenueLayout mVenueLayout;
    public VMETheme mTheme;

    /**
     * Constructs a VMEParametersLoadedSignal.
     *
     * @param appParams   The application parameters
     * @param venueLayout The venue layout
     * @param theme       The theme
     */
    public VMEParametersLoadedSignal(VMEAppParams appParams, VMEVenueLayout venueLayout, VMETheme theme) {
        mAppParams = appParams;
        mVenueLayout = venueLayout;
        mTheme = theme;
    }
}
