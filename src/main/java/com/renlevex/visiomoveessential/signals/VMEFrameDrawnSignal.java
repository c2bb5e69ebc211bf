package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Signal sent each time the surface view has drawn a frame.
 */
@Signal(name = "FrameDrawn")
public class VMEFrameDrawnSignal extends AbstractSignal {
}
