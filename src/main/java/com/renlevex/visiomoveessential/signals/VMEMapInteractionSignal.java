package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Signal sent when the user interacts with the map.
 */
@Signal(name = "MapInteraction")
public class VMEMapInteractionSignal extends AbstractSignal {
}
