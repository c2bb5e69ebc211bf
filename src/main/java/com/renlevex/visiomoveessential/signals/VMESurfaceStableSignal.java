package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Signal sent once the surface view is set up and stable.
 */
@Signal(name = "SurfaceStable")
public class VMESurfaceStableSignal extends AbstractSignal {
}
