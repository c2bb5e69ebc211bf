package com.renlevex.visiomoveessential.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.renlevex.visiomoveessential.R;

/**
 * A vertical drawer made of a handle, always shown, and a content shown when the drawer is
 * opened. A click on the handle opens or closes the drawer. The content unrolls from the handle:
 * downwards when it is placed below the handle, upwards when it is placed above it.
 * The handle and the content are children given by the drawerHandle and drawerContent attributes.
 */
public class VMEDrawerLayout extends LinearLayout {
    private static final long kAnimationDuration = 250;

    /**
     * Called when the drawer has opened.
     */
    public interface OnDrawerOpenListener {
        void onDrawerOpen();
    }

    /**
     * Called when the drawer has closed.
     */
    public interface OnDrawerCloseListener {
        void onDrawerClose();
    }

    private final int mHandleId;
    private final int mContentId;
    private View mHandle;
    private View mContent;
    private boolean mOpened = false;
    private OnDrawerOpenListener mOnDrawerOpenListener;
    private OnDrawerCloseListener mOnDrawerCloseListener;

    public VMEDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VMEDrawerLayout);
        mHandleId = array.getResourceId(R.styleable.VMEDrawerLayout_drawerHandle, View.NO_ID);
        mContentId = array.getResourceId(R.styleable.VMEDrawerLayout_drawerContent, View.NO_ID);
        array.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHandle = findViewById(mHandleId);
        mContent = findViewById(mContentId);
        mContent.setVisibility(View.GONE);
        mHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOpened) {
                    animateClose();
                } else {
                    animateOpen();
                }
            }
        });
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        mOnDrawerOpenListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        mOnDrawerCloseListener = listener;
    }

    /**
     * @return true if the drawer is opened (or opening)
     */
    public boolean isOpened() {
        return mOpened;
    }

    /**
     * @return the handle view
     */
    public View getHandle() {
        return mHandle;
    }

    /**
     * Closes the drawer at once.
     */
    public void closeDrawer() {
        if (!mOpened) {
            return;
        }
        mContent.clearAnimation();
        mContent.setVisibility(View.GONE);
        mOpened = false;
        if (mOnDrawerCloseListener != null) {
            mOnDrawerCloseListener.onDrawerClose();
        }
    }

    /**
     * Closes the drawer with an animation; the close listener is called at its end.
     */
    public void animateClose() {
        if (!mOpened) {
            return;
        }
        if (!isShown()) {
            closeDrawer();
            return;
        }
        Animation animation = contentAnimation(1.0f, 0.0f);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                closeDrawer();
            }
        });
        mContent.startAnimation(animation);
    }

    private void animateOpen() {
        mOpened = true;
        mContent.setVisibility(View.VISIBLE);
        Animation animation = contentAnimation(0.0f, 1.0f);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (mOpened && mOnDrawerOpenListener != null) {
                    mOnDrawerOpenListener.onDrawerOpen();
                }
            }
        });
        mContent.startAnimation(animation);
    }

    private Animation contentAnimation(float fromScale, float toScale) {
        // The content unrolls from the handle's side
        float pivotY = indexOfChild(mContent) > indexOfChild(mHandle) ? 0.0f : 1.0f;
        Animation animation = new ScaleAnimation(1.0f, 1.0f, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, pivotY);
        animation.setDuration(kAnimationDuration);
        return animation;
    }

    private abstract static class AnimationEndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
