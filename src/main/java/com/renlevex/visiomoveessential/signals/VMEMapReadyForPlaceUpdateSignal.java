package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Signal sent when the map is ready for the places to be updated.
 */
@Signal(name = "MapReadyForPlaceUpdate")
public class VMEMapReadyForPlaceUpdateSignal extends AbstractSignal {
}
