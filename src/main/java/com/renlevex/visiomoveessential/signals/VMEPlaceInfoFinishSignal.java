package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Signal sent when the place info has been closed.
 */
@Signal(name = "PlaceInfoFinish")
public class VMEPlaceInfoFinishSignal extends AbstractSignal {
}
