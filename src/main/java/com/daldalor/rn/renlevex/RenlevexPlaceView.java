/*
 * A React Native view group whose addView overloads all forward their arguments unchanged to
 * ReactViewGroup, so children are added exactly as in the parent class.
 */
package com.daldalor.rn.renlevex;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.facebook.react.views.view.ReactViewGroup;

public class RenlevexPlaceView extends ReactViewGroup {
    public RenlevexPlaceView(@NonNull Context context) {
        super(context);
    }

    /**
     * Each override below passes the same arguments straight to super and adds no behavior, so
     * changing how children are handled means editing these bodies.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);

    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);

    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);

    }
}
