package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Signal sent once the navigation is ready.
 */
@Signal(name = "NavigationReady")
public class VMENavigationReadySignal extends AbstractSignal {
}
