package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Signal sent when a listener consumed the selection of a place.
 */
@Signal(name = "PlaceConsumedMapRequest")
public class VMEPlaceConsumedMapRequestSignal extends AbstractSignal {
}
