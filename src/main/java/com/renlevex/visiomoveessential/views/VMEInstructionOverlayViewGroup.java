package com.renlevex.visiomoveessential.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlevex.visiomoveessential.utils.VMEDisplayUtils;

/**
 * The label shown on the map where a route changes floor: the maneuver icon, which moves up or
 * down when the label appears, and the name of the floor reached.
 */
public class VMEInstructionOverlayViewGroup extends LinearLayout {
    private static final long kIconAnimationDuration = 400;
    private static final int kIconAnimationRepeatCount = 5;

    private final ImageView mIconView;
    private final TextView mTitleView;
    private boolean mAnimateUp = true;

    public VMEInstructionOverlayViewGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = VMEDisplayUtils.dpToPixel(6, context);
        setPadding(padding, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(VMEDisplayUtils.dpToPixel(4, context));
        setBackground(background);

        mIconView = new ImageView(context);
        int iconSize = VMEDisplayUtils.dpToPixel(24, context);
        addView(mIconView, new LayoutParams(iconSize, iconSize));

        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = padding;
        addView(mTitleView, titleParams);
    }

    public void setTitleText(String title) {
        mTitleView.setText(title);
    }

    /**
     * @param animateUp true if the icon moves up (going up a floor), false if it moves down
     */
    public void setAnimateUp(boolean animateUp) {
        mAnimateUp = animateUp;
    }

    public void setIconResource(int resId) {
        mIconView.setImageResource(resId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        float distance = VMEDisplayUtils.dpToPixel(4, getContext());
        Animation animation = new TranslateAnimation(0, 0, 0, mAnimateUp ? -distance : distance);
        animation.setDuration(kIconAnimationDuration);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(kIconAnimationRepeatCount);
        mIconView.startAnimation(animation);
    }

    @Override
    protected void onDetachedFromWindow() {
        mIconView.clearAnimation();
        super.onDetachedFromWindow();
    }
}
