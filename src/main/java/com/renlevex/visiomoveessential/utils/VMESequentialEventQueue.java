package com.renlevex.visiomoveessential.utils;

import com.renlevex.visiomoveessential.views.VMESurfaceView;

import java.util.LinkedList;

/**
 * Runs events on the GL thread of a surface view one after the other, in the order they were
 * queued, whatever thread queues them. The events queued while the GL thread is busy are run
 * together in one pass.
 */
public class VMESequentialEventQueue {
    private final VMESurfaceView mSurfaceView;
    private final LinkedList<Runnable> mEvents = new LinkedList<>();
    private boolean mDrainQueued = false;

    private final Runnable mDrain = new Runnable() {
        @Override
        public void run() {
            while (true) {
                Runnable event;
                synchronized (mEvents) {
                    event = mEvents.poll();
                    if (event == null) {
                        mDrainQueued = false;
                        return;
                    }
                }
                event.run();
            }
        }
    };

    public VMESequentialEventQueue(VMESurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    /**
     * Queues an event; it runs on the GL thread after every event queued before it.
     */
    public void queueEvent(Runnable event) {
        boolean queueDrain;
        synchronized (mEvents) {
            mEvents.add(event);
            queueDrain = !mDrainQueued;
            mDrainQueued = true;
        }
        if (queueDrain) {
            mSurfaceView.queueEvent(mDrain);
        }
    }
}
