package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Signal sent once the navigation overlay has been generated.
 */
@Signal(name = "NavigationOverlayGenerated")
public class VMENavigationOverlayGeneratedSignal extends AbstractSignal {
}
