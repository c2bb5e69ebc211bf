/*
 * Keeps an error panel whose text shows the message of the latest error signal and whose colours
 * follow the theme from the parameters signal. The panel and its text view are built in the
 * constructor, so both handlers can write to them before the panel is attached. addView places the
 * panel into a host layout only when it is neither shown nor attached elsewhere, and removeView
 * takes it out again.
 */
package com.renlevex.visiomoveessential.components;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.model.VMETheme;
import com.renlevex.visiomoveessential.signals.VMEErrorSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.utils.VMEViewInterface;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class VMEErrorView extends VgAfComponent implements VMEViewInterface {
    /**
     * Both views are assigned in init before any handler can run, so the handlers do not check
     * them for null.
     */
    private LinearLayout mLayout = null;
    private TextView mErrorTextView = null;
    private VMETheme mTheme;

    @SignalHandler(signal = VMEParametersLoadedSignal.class)
    public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal> {
        @Override
        public void handleSignal(VMEParametersLoadedSignal signal) {
            mTheme = signal.mTheme;
            loadTheme();
        }
    }

    @SignalHandler(signal = VMEErrorSignal.class)
    public class ErrorHandler extends VgAfSignalHandler<VMEErrorSignal> {
        @Override
        public void handleSignal(VMEErrorSignal signal) {
            // Each error replaces the previous message; nothing here hides the panel or clears the
            // text.
            mErrorTextView.setText(signal.mMessage);
        }
    }

    public VMEErrorView(VgAfStateMachine stateMachine, JSONObject jsonObject)
            throws JSONException {
        super(stateMachine, jsonObject);
        init();
    }

    private void init() {
        final LayoutInflater layoutInflater =
                (LayoutInflater) mStateMachine.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout file's root parameters are dropped and addView
        // supplies them.
        mLayout = (LinearLayout) layoutInflater.inflate(R.layout.error_view, null);
        mErrorTextView = (TextView) mLayout.findViewById(R.id.errorText);
    }

    private void loadTheme() {
        // A null theme leaves the colours from the layout file unchanged.
        if (mTheme == null) {
            return;
        }
        mLayout.setBackgroundColor(mTheme.getColorPrimaryLight());
        mErrorTextView.setTextColor(mTheme.getTextColorPrimary());
    }

    public void addView (ViewGroup layout, RelativeLayout.LayoutParams layoutParams) {
        // Unlike the compass view, an already attached panel keeps its old layout parameters,
        // since both conditions must hold before anything changes.
        if (!mLayout.isShown() && (mLayout.getParent() == null)) {
            mLayout.setLayoutParams(layoutParams);
            layout.addView(mLayout);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getViewID() {
        return R.id.errorView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyHandler(View view, int keyCode, KeyEvent event) {
        // Key presses are not consumed here
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeView(ViewGroup layout) {
        layout.removeView(mLayout);
    }
}
