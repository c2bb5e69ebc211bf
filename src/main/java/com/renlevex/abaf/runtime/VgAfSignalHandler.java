package com.renlevex.abaf.runtime;

import com.renlevex.abaf.api.AbstractSignal;

/**
 * Base class of the signal handlers, the inner classes of a component annotated with SignalHandler
 *
 * @param <T> the signal class handled
 */
public abstract class VgAfSignalHandler<T extends AbstractSignal> {

    /**
     * Called on the state machine's thread for each broadcast signal of class T
     *
     * @param signal the signal
     */
    public abstract void handleSignal(T signal);
}
