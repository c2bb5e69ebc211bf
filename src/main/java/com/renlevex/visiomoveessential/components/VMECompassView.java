/*
 * Shows a compass button whose icon is rotated to match either the map camera's heading or a
 * direction from a compass data signal, and whose click asks for the compass to be toggled. The
 * constructor inflates the button and sets up the click. Signal handlers then fill in shared
 * state: the parameters signal supplies the theme used to restyle the background, and the
 * map-loaded signal supplies the application whose camera heading is re-read after map load,
 * dataset selection and each drawn frame. The enabled flag changes only when a state signal
 * arrives, so the button never flips its own state.
 */
package com.renlevex.visiomoveessential.components;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.model.VMETheme;
import com.renlevex.visiomoveessential.signals.VMECompassDataSignal;
import com.renlevex.visiomoveessential.signals.VMECompassRequestSignal;
import com.renlevex.visiomoveessential.signals.VMECompassStateSignal;
import com.renlevex.visiomoveessential.signals.VMEDatasetSelectedSignal;
import com.renlevex.visiomoveessential.signals.VMEFrameDrawnSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.utils.VMEViewInterface;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class VMECompassView extends VgAfComponent implements VMEViewInterface {
    private static final String TAG = "VisioMoveEssential"; //$NON-NLS-1$

    /**
     * Created in the constructor, so every handler and addView can use it without a null check.
     */
    private ImageButton mView;
    /**
     * Null until the map-loaded signal arrives; until then updateCompassViewFromMap does nothing.
     */
    private VgIApplication mVgApplication;
    /**
     * Mirrors the last compass state signal; it starts false, so a click before any state signal
     * requests enabling.
     */
    private boolean mIsCompassEnabled = false;
    private VMETheme mTheme;

    @SignalHandler(signal = VMEParametersLoadedSignal.class)
    public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal> {
        @Override
        public void handleSignal(VMEParametersLoadedSignal signal) {
            // The theme may be null, in which case loadTheme returns without touching the
            // background.
            mTheme = signal.mTheme;
            loadTheme();
        }
    }

    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {
        @Override
        public void handleSignal(VMEMapLoadedSignal signal) {
            mVgApplication = signal.mVgApplication;
            // Reads the heading right away so the icon matches the map as soon as it loads,
            // without waiting for a frame.
            updateCompassViewFromMap();
        }
    }

    @SignalHandler(signal = VMEDatasetSelectedSignal.class)
    public class DatasetSelectedHandler extends VgAfSignalHandler<VMEDatasetSelectedSignal> {
        @Override
        public void handleSignal(VMEDatasetSelectedSignal signal) {
            updateCompassViewFromMap();
        }
    }

    @SignalHandler(signal = VMEFrameDrawnSignal.class)
    public class FrameDrawnHandler extends VgAfSignalHandler<VMEFrameDrawnSignal> {
        @Override
        public void handleSignal(VMEFrameDrawnSignal signal) {
            // Runs on every drawn frame, keeping the rotation in step while the camera turns.
            updateCompassViewFromMap();
       }
    }

    @SignalHandler(signal = VMECompassDataSignal.class)
    public class CompassDataHandler extends VgAfSignalHandler<VMECompassDataSignal> {
        @Override
        public void handleSignal(VMECompassDataSignal signal) {
            // Each update writes a new image matrix, so once a map is loaded the next frame-drawn
            // signal replaces this rotation with the camera heading.
            updateCompassView(signal.mDirection);
        }
    }

    @SignalHandler(signal = VMECompassStateSignal.class)
    public class CompassStateReceiver extends VgAfSignalHandler<VMECompassStateSignal> {
        @Override
        public void handleSignal(VMECompassStateSignal signal) {
            mIsCompassEnabled = signal.mEnabled;
            if (mIsCompassEnabled) {
                mView.setImageResource(R.drawable.icon_compass_enabled);
            } else {
                mView.setImageResource(R.drawable.icon_compass_disabled);
            }
        }
    }

    public VMECompassView(VgAfStateMachine stateMachine, JSONObject jsonObject)
            throws JSONException {
        super(stateMachine, jsonObject);
        init();
    }

    private void init() {
        final LayoutInflater layoutInflater =
                (LayoutInflater) mStateMachine.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        mView =
                (ImageButton) layoutInflater.inflate(R.layout.compass_view, null, false);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the opposite of the current flag; the icon and flag change only when a
                // VMECompassStateSignal comes back.
                mStateMachine.sendBroadcast(new VMECompassRequestSignal(!mIsCompassEnabled));
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void loadTheme() {
        if (mTheme == null) {
            return;
        }
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(mTheme.getColorPrimaryLight());
        // The int cast truncates the pixel dimension, for example 8.7 becomes 8.
        gd.setCornerRadius(
                (int) mView.getContext().getResources().getDimension(R.dimen.corner_radius));
        gd.setStroke(
                (int) mView.getContext().getResources().getDimension(R.dimen.border_width),
                mTheme.getColorPrimaryDark());

        // setBackground exists only from API 16, so older devices use the deprecated call, hence
        // the warning suppression.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mView.setBackgroundDrawable(gd);
        } else {
            mView.setBackground(gd);
        }
    }

    private void updateCompassView(float angle) {
        Matrix m = new Matrix();
        // Rotates by the negated angle about the drawable's centre: for a 48x48 drawable and
        // heading 90, the icon turns 90 degrees counterclockwise around (24, 24).
        m.postRotate(-angle, (float) mView.getDrawable().getIntrinsicWidth() * 0.5f,
                (float) mView.getDrawable().getIntrinsicHeight() * 0.5f);
        mView.setImageMatrix(m);
    }

    private void updateCompassViewFromMap() {
        if (mVgApplication != null) {
            updateCompassView ((float)mVgApplication.editEngine().editCamera().getHeading());
        }
    }

    public void addView (ViewGroup layout, RelativeLayout.LayoutParams layoutParams) {
        // A hidden view that is still attached gets the new parameters but is not added again; a
        // detached view gets both.
        if (!mView.isShown()) {
            mView.setLayoutParams(layoutParams);
            if (mView.getParent() == null) {
                layout.addView(mView);
            }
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
        return R.id.compassButton;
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
        // Pairs with addView; after removal the button can be added again, since its parent is
        // then null.
        layout.removeView(mView);
    }
}
