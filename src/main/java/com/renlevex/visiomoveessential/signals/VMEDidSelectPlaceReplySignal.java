package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.model.VMEPosition;

/**
 * Signal sent in reply to a VMEDidSelectPlaceSignal, once the listeners have been told of the selection.
 */
@Signal(name = "DidSelectPlaceReply")
public class VMEDidSelectPlaceReplySignal extends AbstractSignal {
    public String mPlaceID;
    public VMEPosition mPosition;
    public boolean consumeEvent;

    /**
     * Constructs a VMEDidSelectPlaceReplySignal.
     *
     * @param consumeEvent true if a listener consumed the selection, so no place info is displayed
     * @param placeID      The identifier of the selected place
     * @param position     The position of the selected place
     */
    public VMEDidSelectPlaceReplySignal(boolean consumeEvent, String placeID, VMEPosition position) {
        this.consumeEvent = consumeEvent;
        mPlaceID = placeID;
        mPosition = position;
    }
}
