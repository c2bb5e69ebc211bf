package com.renlevex.abaf.runtime;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

import java.io.Serializable;

/**
 * Signal broadcast by the state machine when it enters a state.
 */
@Signal(name = "State")
public class VgAfStateSignal extends AbstractSignal {
    public Serializable mOldState;
    public Serializable mNewState;

    /**
     * @param oldState the state left, null when the machine starts
     * @param newState the state entered
     */
    public VgAfStateSignal(Serializable oldState, Serializable newState) {
        mOldState = oldState;
        mNewState = newState;
    }
}
