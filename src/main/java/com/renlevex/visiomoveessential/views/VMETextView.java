/*
 * A text view that, when built with XML attributes, reads a boolean selected attribute from its
 * styled attributes and applies it as the view's selected state.
 */
package com.renlevex.visiomoveessential.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.renlevex.visiomoveessential.R;

public class VMETextView extends AppCompatTextView {
    private boolean selected;

    /**
     * This constructor skips attribute reading, so the field keeps its default false and
     * setSelected is not called here.
     */
    public VMETextView(Context context) {
        super(context);
    }

    public VMETextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public VMETextView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    private void getStyleable(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        final TypedArray array =
                context.obtainStyledAttributes(attrs, R.styleable.VMETextView, defStyleAttr, defStyleRes);
        // Falls back to false when neither the XML, the default style attribute nor the default
        // style resource sets it.
        selected = array.getBoolean(R.styleable.VMETextView_selected, false);
        this.setSelected(selected);

        // Recycling returns the TypedArray for reuse, so it must come after every read from array.
        array.recycle();
    }

    private void init(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {

        getStyleable(context, attrs, defStyleAttr, defStyleRes);
    }
}
