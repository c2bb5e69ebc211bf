package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Signal sent in reply to a VMEMapReadyForPlaceUpdateSignal, once the listeners have been told.
 */
@Signal(name = "MapReadyForPlaceUpdateReply")
public class VMEMapReadyForPlaceUpdateReplySignal extends AbstractSignal {
}
