/*
 * Shows a row or column of step indicators, one ImageView per step, and marks the current step's
 * view as selected so its drawable can show a distinct state. The step count, current step,
 * drawable and spacing come from XML attributes read in the constructors. The views are built only
 * once inflation finishes, and again on each call to setNumSteps. setCurStep then moves the
 * selected flag between the views that already exist.
 */
package com.renlevex.visiomoveessential.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlevex.visiomoveessential.R;

/**
 * A horizontal or vertical pager step indicator.
 */
public class VMEPagerWidget extends LinearLayout {
    private int mNumSteps;
    private int mCurStep;
    private int mStepDrawable;
    private int mStepMargin;
    private ImageView[] mImageViews;


    /**
     * Leaves every attribute at zero, so no steps appear until setNumSteps is called with a
     * positive count.
     */
    public VMEPagerWidget(Context context) {
        super(context);
    }

    public VMEPagerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        getStyleable(context, attrs, 0, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public VMEPagerWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getStyleable(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VMEPagerWidget(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        getStyleable(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Each attribute defaults to zero when absent; for example, numSteps 3 with stepMargin 8dp
     * gives three views with an 8dp gap, converted to pixels, between neighbours.
     */
    private void getStyleable(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.VMEPagerWidget, defStyle, defStyleRes);
        mNumSteps = a.getInt(R.styleable.VMEPagerWidget_numSteps, 0);
        mCurStep = a.getInt(R.styleable.VMEPagerWidget_curStep, 0);
        mStepDrawable = a.getResourceId(R.styleable.VMEPagerWidget_stepDrawable, 0);
        mStepMargin = a.getDimensionPixelSize(R.styleable.VMEPagerWidget_stepMargin, 0);

        // The TypedArray is released only after its values are copied into the fields.
        a.recycle();
    }

    /**
     * Appends views without removing existing ones, so any caller other than onFinishInflate must
     * clear the children first, as setNumSteps does.
     */
    private void init() {
        mImageViews = new ImageView[mNumSteps];
        for (int i = 0; i < mNumSteps; i++) {
            mImageViews[i] = new ImageView(getContext());
            mImageViews[i].setImageResource(mStepDrawable);
            mImageViews[i].setSelected(false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            switch (getOrientation()) {
                case LinearLayout.HORIZONTAL:
                    // Only steps after the first get a leading gap, so n steps use n - 1 margins;
                    // on API 17 and later the start margin is also set, which keeps the gap before
                    // each step in right-to-left layouts.
                    if (i != 0) {
                        params.setMargins(mStepMargin, 0, 0, 0);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            params.setMarginStart(mStepMargin);
                            params.setMarginEnd(0);
                        }
                    } else {
                        params.setMargins(0, 0, 0, 0);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            params.setMarginStart(0);
                            params.setMarginEnd(0);
                        }
                    }
                    break;
                case LinearLayout.VERTICAL:
                    if (i != 0) {
                        params.setMargins(0, mStepMargin, 0, 0);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            params.setMarginStart(0);
                            params.setMarginEnd(0);
                        }
                    } else {
                        params.setMargins(0, 0, 0, 0);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            params.setMarginStart(0);
                            params.setMarginEnd(0);
                        }
                    }
                    break;
                default:
                    break;
            }
            addView(mImageViews[i], params);
        }

        // A current step past the end, such as 5 with 3 steps, leaves every view unselected.
        if (mCurStep < mImageViews.length) {
            mImageViews[mCurStep].setSelected(true);
        }

        requestLayout();
    }

    /**
     * Building here means the attribute values and the XML orientation are already in place.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    /**
     * Works on the views built by init, and ignores indices at or past the step count; the old
     * selection is cleared first, so at most one view is selected.
     */
    public void setCurStep(int curStep) {
        if (curStep < mImageViews.length) {
            if (mCurStep < mImageViews.length) {
                mImageViews[mCurStep].setSelected(false);
            }
            mCurStep = curStep;
            mImageViews[mCurStep].setSelected(true);
        }
    }

    /**
     * The current step is kept, and init selects it again only if it still fits.
     */
    public void setNumSteps(int numSteps) {
        removeAllViews();
        mNumSteps = numSteps;
        init();
    }

}
