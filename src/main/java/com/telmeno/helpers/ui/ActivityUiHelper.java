package com.telmeno.helpers.ui;

import android.app.Activity;

import com.telmeno.naosdk.api.IUIHelper;

/**
 * UI helper of the beacon configuration client, bound to the activity that registered it.
 */
public class ActivityUiHelper extends IUIHelper {
    public ActivityUiHelper(Activity activity) {
    }
}
