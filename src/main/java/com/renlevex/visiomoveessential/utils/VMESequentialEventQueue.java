package com.renlevex.visiomoveessential.utils;

import com.renlevex.visiomoveessential.views.VMESurfaceView;

/**
 * Runs events on the GL thread of a surface view one after the other, in the order they were
 * queued, whatever thread queues them.
 */
public class VMESequentialEventQueue {
    private final VMESurfaceView mSurfaceView;

    public VMESequentialEventQueue(VMESurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    /**
     * Queues an event; it runs on the GL thread after every event queued before it.
     */
    public void queueEvent(Runnable event) {
        mSurfaceView.queueEvent(event);
    }
}
