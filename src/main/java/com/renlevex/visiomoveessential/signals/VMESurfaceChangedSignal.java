package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Signal sent when the size of the surface view has changed.
 */
@Signal(name = "SurfaceChanged")
public class VMESurfaceChangedSignal extends AbstractSignal {
}
