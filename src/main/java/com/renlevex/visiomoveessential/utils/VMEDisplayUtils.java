/*
 * Converts dp to pixels and rounds to nearest by adding 0.5 before truncating: 10 dp at density
 * 1.5 gives 15.
 */
package com.renlevex.visiomoveessential.utils;

import android.content.Context;
import android.content.res.Resources;

public class VMEDisplayUtils {
    @SuppressWarnings("unused")
    public static int dpToPixel(float dp, Context context){
        Resources r = context.getResources();
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }    
}
