/*
 * Abstract control for one sensor: set its power mode, start, stop or reset it, and ask whether it
 * is active or running.
 */
package com.telmeno.naosdk.api;

public abstract class ISensorProxy {
    public abstract void setPowerMode(TSENSORPOWERMODE mode);

    public abstract boolean isActive();

    public abstract void start();

    public abstract void stop();

    public abstract void reset();

    public abstract boolean isRunning();
}
