package com.renlevex.abaf.api;

import java.lang.reflect.Array;

/**
 * Base class for signals; records the sending component's class name when the signal is
 * constructed.
 */
public abstract class AbstractSignal {

    /**
     * The name of the component that sent us the signal
     */
    public String mSenderName;

    public AbstractSignal() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // Frame 4 is taken as the code that created the signal, one subclass constructor below
        // this one; with fewer frames mSenderName stays null.
        if (Array.getLength(stackTraceElements) > 4) {
            mSenderName = stackTraceElements[4].getClassName();
            mSenderName = mSenderName.replace("com.renlevex.visiomoveessential.components.", "");
            mSenderName = mSenderName.replace("com.renlevex.visiomoveessential.utils.", "");
            mSenderName = mSenderName.replace("com.renlevex.abaf.runtime.", "");
            // Drops the inner-class suffix, so handlers and anonymous classes report their
            // enclosing class.
            mSenderName = mSenderName.split("\\$")[0];
        }
    }

    public static String getSignalName(Class<? extends AbstractSignal> signalClass) {
        return signalClass.getName().replace("com.renlevex.visiomoveessential.signals.", "").replace("com.renlevex.abaf.runtime.", "");
    }

    /**
     * This method is called after the signal has been dispatched to its handlers
     */
    public void dispose() {
    }
}
