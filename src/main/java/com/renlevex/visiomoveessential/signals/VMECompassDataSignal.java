package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Signal providing compass direction data at a given time. Values are normalized between 0 and 360 degrees.
 */
@Signal(name = "CompassData")
public class VMECompassDataSignal extends AbstractSignal {
    public double[] mData;
    public float mDirection; // direction value between 0.0 and 360.0

    public VMECompassDataSignal() {

    }

    /**
     * Constructs a VMECompassDataSignal with the given data.
     *
     * @param data The compass data
     */
    public VMECompassDataSignal(double[] data) {
        // The array is copied, so later writes to the caller's array do not reach the signal. data
        // needs at least one element, the heading.
        mData = new double[data.length];
        System.arraycopy(data, 0, mData, 0, data.length);
        mDirection = (float) mData[0];
        // Wraps into [0, 360]. For example, -30 gives 330, 725 gives 5, and exactly 360 is kept.
        while (mDirection < 0) {
            mDirection += 360f;
        }

        while (mDirection > 360) {
            mDirection -= 360f;
        }
    }
}
