package com.renlevex.visiomoveessential.utils;

import android.view.View;

/**
 * Styles the rows of the locate place view after they are filled.
 */
public interface VMELocatePlaceStyler {
    /**
     * @param view the row view
     * @param object the VMEPlace or VMECategory shown by the row
     */
    void styleView(View view, Object object);
}
