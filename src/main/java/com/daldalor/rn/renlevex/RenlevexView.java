/*
 * A ReactViewGroup subclass that adds no behavior; RenlevexViewManager creates it and gives it its
 * JS name.
 */
package com.daldalor.rn.renlevex;

import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.react.views.view.ReactViewGroup;

public class RenlevexView extends ReactViewGroup {
    public RenlevexView(@NonNull Context context) {
        super(context);
    }
}
