/*
 * Maps animation progress onto an S-shaped curve. It rises fast, flattens around the middle and
 * rises fast again. API 21 and later use a cubic Bézier path; older versions use a formula.
 */
package com.renlevex.visiomoveessential.utils;

import android.animation.TimeInterpolator;
import android.os.Build;
import android.view.animation.PathInterpolator;

public class VMEDecelerateAccelerateInterpolator implements TimeInterpolator {

    TimeInterpolator interpolator;

    public VMEDecelerateAccelerateInterpolator() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            interpolator = new PathInterpolator(0, 0.97f,1,0.03f);
        } else {
            interpolator = new TimeInterpolator() {
                @Override
                public float getInterpolation(float input) {
                    // At inputs 0, 0.5 and 1 this gives 0, 0.5 and 1, with zero slope at 0.5.
                    return (float)(1.0 - Math.pow(1.0f - 2.0f*input, 3.0))/2.0f;
                }
            };
        }
    }


    @Override
    public float getInterpolation(float x) {
        return interpolator.getInterpolation(x);
    }
}
