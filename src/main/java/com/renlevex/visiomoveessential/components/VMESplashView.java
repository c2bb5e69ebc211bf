/*
 * Shows a loading screen whose status line follows the state machine. The constructor inflates the
 * splash layout once and keeps its root and status text view. The nested handler rewrites that
 * text on each state signal, relying on the view that init stored during construction. The host
 * scene attaches or detaches the kept root through addView and removeView.
 */
package com.renlevex.visiomoveessential.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.model.VMEState;
import com.renlevex.visiomoveessential.utils.VMEViewInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash view
 * 
 */
@Component
public class VMESplashView extends VgAfComponent implements
		VMEViewInterface {

	/**
	 * Receives each state-change signal; the new state is cast to VMEState, so a state of any
	 * other type would throw ClassCastException here.
	 */
	@SignalHandler(signal = VgAfStateSignal.class)
	public class StateReceiver extends VgAfSignalHandler<VgAfStateSignal> {

		public StateReceiver() {
		}

		@Override
		public void handleSignal(VgAfStateSignal signal) {
			VMEState newState = (VMEState) signal.mNewState;
			switch (newState) {
			case UPDATE_BUNDLE:
				mStatusText.setText(R.string.SplashView_UpdatingBundle);
				break;
			case LOAD_PARAMETERS:
				mStatusText.setText(R.string.SplashView_LoadingParameters);
				break;
			case LOAD_MAP:
				mStatusText.setText(R.string.SplashView_LoadingMap);
				break;
			case LOAD_PLACE_DATA:
				mStatusText.setText(R.string.SplashView_LoadingPlaceData);
				break;
			case SELECT_DATASET:
				mStatusText.setText(R.string.SplashView_SelectingDataset);
				break;
			// Any other state blanks the status line instead of leaving the previous message
			// showing.
			default:
				mStatusText.setText("");
				break;
			}

		}
	}

	private TextView mStatusText = null;
	private LinearLayout mView = null;

	public VMESplashView(VgAfStateMachine sm, JSONObject params)
			throws JSONException {
		super(sm, params);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mStateMachine.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent so the root can later be attached to whichever scene view
		// addView receives.
		mView = (LinearLayout) inflater.inflate(R.layout.splash_view, null);

		mStatusText = (TextView) mView.findViewById(R.id.statusText);

		ProgressBar progress = (ProgressBar) mView
				.findViewById(R.id.progressBar);
		// The multiply filter tints the spinner's indeterminate drawable with the fixed colour.
		Drawable d = progress.getIndeterminateDrawable();
		d.setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
	}

	@Override
	public void addView(ViewGroup sceneView, RelativeLayout.LayoutParams params) {
		// Attaches only when the root is not already in a hierarchy, so a repeated call neither
		// throws for a second parent nor resets the layout parameters.
		if (!mView.isShown() && mView.getParent() == null) {
			mView.setLayoutParams(params);
			if (mView.getParent() == null) {
				sceneView.addView(mView);
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public int getViewID() {
		return R.id.splashView;
	}

	@Override
	public boolean onKeyHandler(View sender, int keyCode, KeyEvent event) {
		// Reports every key as unhandled.
		return false;
	}

	@Override
	public void removeView(ViewGroup sceneView) {
		// Detaches the kept root; the inflated view stays in mView, so addView can attach it
		// again.
		sceneView.removeView(mView);
	}
}
