package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.model.VMEPosition;

/**
 * Signal sent when a place has been selected, before its info is displayed.
 */
@Signal(name = "DidSelectPlace")
public class VMEDidSelectPlaceSignal extends AbstractSignal {
    public String mPlaceID;
    public VMEPosition mPosition;
}
