package com.renlevex.visiomoveessential.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.renlevex.visiomoveessential.R;

/**
 * A list whose footer (the layout given by the footerLayout attribute) follows the last row and
 * sticks to the bottom of the list when the rows do not fill it.
 */
public class VMEListViewWithStickyFooter extends ListView {
    private View mFooter;

    public VMEListViewWithStickyFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VMEListViewWithStickyFooter);
        int footerLayout = array.getResourceId(R.styleable.VMEListViewWithStickyFooter_footerLayout, 0);
        array.recycle();
        if (footerLayout != 0) {
            mFooter = LayoutInflater.from(context).inflate(footerLayout, this, false);
            addFooterView(mFooter, null, false);
        }
    }

    /**
     * Removes the footer from the list.
     */
    public void hideFooter() {
        if (mFooter != null) {
            removeFooterView(mFooter);
            mFooter = null;
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (mFooter != null && mFooter.getParent() == this) {
            int gap = getHeight() - getListPaddingBottom() - mFooter.getBottom();
            if (gap > 0) {
                mFooter.offsetTopAndBottom(gap);
            }
        }
    }
}
