/*
 * Is a GradientDrawable whose fill color follows view state through an optional ColorStateList.
 * While a list is set, it reports itself stateful, and each state change picks the matching color,
 * falling back to the list's default.
 */
package com.renlevex.visiomoveessential.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;

public class VMEGradientDrawable extends GradientDrawable {
    private ColorStateList mColorStateList = null;

    @Override
    public boolean isStateful() {
        return mColorStateList != null;
    }

    @Override
    public boolean onStateChange(int[] state) {

        if (mColorStateList != null) {
            // get color for state from color state list
            int colorForState = mColorStateList.getColorForState(state, mColorStateList.getDefaultColor());

            super.setColor(colorForState);
            return true;
        }

        return false;
    }

    /**
     * Setting a list does not recolor immediately; the color is applied on the next state change.
     */
    public void setColorStateList(ColorStateList colorStateList) {
        mColorStateList = colorStateList;
    }


}
