package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Signal used to request going back to the map.
 */
@Signal(name = "MapRequest")
public class VMEMapRequestSignal extends AbstractSignal {
}
