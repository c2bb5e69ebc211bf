package com.renlevex.visiomoveessential.components;

import android.content.Context;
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
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.model.VMETheme;
import com.renlevex.visiomoveessential.signals.VMECompassRequestSignal;
import com.renlevex.visiomoveessential.signals.VMELocationDataSignal;
import com.renlevex.visiomoveessential.signals.VMELocationTrackerRequestSignal;
import com.renlevex.visiomoveessential.signals.VMELocationTrackerStateSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.utils.VMEViewInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location Tracker View component is an UI component that manages the tracker button.<br>
 * <br>
 * States/Transitions :<br>
 * - on construction the view is inflated from a hard coded layout resource and an onClickListener is set.<br>
 * - on user click action onClick handler will post a VMELocationTrackerRequest Signal to ask for the
 *   current location tracker mode to change.<br>
 * - on Location Data Received handler will enable the button only if location data is received.<br>
 * - on Location Tracker State handler will update the button selection and request the compass state.
 */
@Component
public class VMELocationTrackerView extends VgAfComponent implements VMEViewInterface {

	@SuppressWarnings("unused")
	private static final String TAG = "VisioMoveEssential";

	// Private
	private boolean         mIsTrackerEnabled;
	private ImageButton     mView;

	private VMETheme    mTheme;


	/**
	 * Constructor. This constructor is responsible for initializing this component.
	 * @param stateMachine
	 *            The stateMachine this component is associated to.
	 * @param config
	 *            Configuration associated to this component.
	 * @throws JSONException
	 *             If there is an issue with the JSON file.
	 */
	public VMELocationTrackerView(VgAfStateMachine stateMachine, JSONObject config) throws JSONException {
		super(stateMachine, config);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) this.mStateMachine.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null root means no parent is attached here; layout params are set later in addView.
		mView = (ImageButton)inflater.inflate(R.layout.tracker_view, null, false);
		// The button starts disabled and is enabled only once a location data signal reports a
		// non-null location.
		mView.setEnabled(false);
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleTrackerMode();

			}
		});
	}

    /**
     * Applies the theme colors to the button background.
     */
    private void loadTheme() {
        // The theme arrives only with the parameters loaded signal; until then the button keeps
        // the background from its layout.
        if(mTheme == null) return;

        // Add rounded corner to the background
        final GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setColor(mTheme.getColorPrimaryLight());
        // getDimension returns pixels as a float, and the cast truncates it, so 8.7 px becomes 8.
        shapeDrawable.setCornerRadius((int) mView.getContext().getResources().getDimension(R.dimen.corner_radius));
        shapeDrawable.setStroke((int) mView.getContext().getResources().getDimension(R.dimen.border_width), mTheme.getColorPrimaryDark());
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mView.setBackgroundDrawable(shapeDrawable);
        } else {
            mView.setBackground(shapeDrawable);
        }

    }

    /**
     * Posts a VMELocationTrackerRequestSignal in order to change the location tracking state.
     *
     * @param enable true if we request the location tracker to be enable, false to disable it.
     */
	private void requestTrackerModeChange(boolean enable) {
		VMELocationTrackerRequestSignal signal = new VMELocationTrackerRequestSignal(enable);
		this.mStateMachine.sendBroadcast(signal);
	}


// Signal Handlers
    //----------------

	/**
	 * Handles the parameter loaded signal in order to get the theme.
	 *
	 */
	@SignalHandler(signal = VMEParametersLoadedSignal.class)
	public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal> {
		@Override
		public void handleSignal(final VMEParametersLoadedSignal signal) {

            mTheme = signal.mTheme;
			loadTheme();

		}
	}



	/**
	 * Updates the location tracker button state depending on the present location.<br>
     * The location tracker button is enabled only if a location is available
	 */
	@SignalHandler(signal = VMELocationDataSignal.class)
	public class LocationDataHandler extends VgAfSignalHandler<VMELocationDataSignal> {
		@Override
		public void handleSignal(VMELocationDataSignal signal) {

			// Enable component only if location is present.
            mView.setEnabled(signal.mLocation != null);

		}
	}



	/**
	 * Updates the location tracker button state. A transition in the button states is triggered
	 * whenever needed.  The displayed view changes according to the current location tracker mode.
	 */
	@SignalHandler(signal = VMELocationTrackerStateSignal.class)
	public class LocationTrackerStateHandler extends VgAfSignalHandler<VMELocationTrackerStateSignal> {
		@Override
		public void handleSignal(final VMELocationTrackerStateSignal signal) {
			// Update button state.

			mIsTrackerEnabled = signal.mEnabled;
            mView.setSelected(signal.mEnabled);

            // Update compass state
            VMECompassRequestSignal compassRequest = new VMECompassRequestSignal(mIsTrackerEnabled);
			// The compass follows the tracker: it is requested on when tracking is enabled and off
			// when it is disabled.
			mStateMachine.sendBroadcast(compassRequest);
		}
	}



// View Interface
    //-----------------

    @Override
    public void addView(ViewGroup parent, RelativeLayout.LayoutParams layoutParams) {
        // Params are updated only while the button is not shown, so a visible button keeps its
        // current placement.
        if (!mView.isShown()) {
            mView.setLayoutParams(layoutParams);
            // A view that already has a parent cannot be added again, so it is added only when
            // detached.
            if (mView.getParent() == null) {
                parent.addView(mView);
            }
        }
    }

    @Override
    public void removeView(ViewGroup parent) {
        parent.removeView(mView);
    }

    @Override
    public int getViewID() {
        return R.id.trackerButton;
    }

    @Override
    public boolean onKeyHandler(View actualView, int keyCode, KeyEvent event) {
	    // Returning false leaves every key event to other handlers.
	    return false;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Disposed components remove their view from its parent.
        if (mView != null && mView.getParent() != null){
            ((ViewGroup) mView.getParent()).removeView(mView);
            // The reference is cleared only when the view was attached; a detached view is kept.
            mView = null;
        }
    }

    // Internal methods
    //----------------------

    /**
     * Requests the location tracker to switch between enabled and disabled.
     * This is called when the button is clicked.
     */
    public void toggleTrackerMode() {
        // Before any state signal arrives the flag is false, so the first click requests enabling.
        requestTrackerModeChange(!mIsTrackerEnabled);
    }
}
