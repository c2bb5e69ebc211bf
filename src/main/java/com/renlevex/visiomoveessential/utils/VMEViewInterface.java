package com.renlevex.visiomoveessential.utils;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Interface of the components owning a view that the UI choreographer places in the map view.
 */
public interface VMEViewInterface {
    /**
     * Adds the component's view to the layout, if it is not already shown.
     *
     * @param layout the parent layout
     * @param layoutParams the layout parameters of the view in the parent
     */
    void addView(ViewGroup layout, RelativeLayout.LayoutParams layoutParams);

    /**
     * Removes the component's view from the layout.
     *
     * @param layout the parent layout
     */
    void removeView(ViewGroup layout);

    /**
     * @return the id of the component's root view
     */
    int getViewID();

    /**
     * Key events of the map view.
     *
     * @param view the view receiving the event
     * @param keyCode the key code
     * @param event the key event
     * @return true if the event is consumed
     */
    boolean onKeyHandler(View view, int keyCode, KeyEvent event);
}
