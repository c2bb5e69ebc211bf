package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

import java.util.UUID;

/**
 * Signal sent when a search for a place has finished.
 */
@Signal(name = "LocatePlaceFinish")
public class VMELocatePlaceFinishSignal extends AbstractSignal {
    public UUID mReceiverId;
    public String mPlaceId;

    /**
     * Constructs a VMELocatePlaceFinishSignal.
     *
     * @param receiverId UUID of the object that requested the search
     * @param placeId    The identifier of the place found, null if none
     */
    public VMELocatePlaceFinishSignal(UUID receiverId, String placeId) {
        mReceiverId = receiverId;
        mPlaceId = placeId;
    }
}
