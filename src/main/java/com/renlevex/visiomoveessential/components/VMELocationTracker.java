/*
 * Keeps the camera following the user's location while tracking is on. Tracking is set by tracker
 * request signals and switched off by any map interaction or a null location, and each actual
 * change is broadcast as a tracker state signal. While tracking, each location fix becomes a
 * camera update sent out as an explore request.
 */
package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.interfaces.VMEMapInterface;
import com.renlevex.visiomoveessential.model.VMELocation;
import com.renlevex.visiomoveessential.signals.VMEExploreRequestSignal;
import com.renlevex.visiomoveessential.signals.VMELocationDataSignal;
import com.renlevex.visiomoveessential.signals.VMELocationTrackerRequestSignal;
import com.renlevex.visiomoveessential.signals.VMELocationTrackerStateSignal;
import com.renlevex.visiomoveessential.signals.VMEMapInteractionSignal;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

//! The location tracker component keeps the camera on the user location while tracking is enabled
/*! \ingroup group_msgFlow_component
 */
@Component
public class VMELocationTracker
        extends VgAfComponent
{
	private static final String TAG = "VisioMoveEssential";

	/**
	 * False at construction, so tracking stays off until a request enables it.
	 */
	private boolean             mIsTracking;

	public VMELocationTracker(final VgAfStateMachine stateMachine,
			final JSONObject descriptor) throws JSONException
	{
		super(stateMachine, descriptor);
	}

	@Override
	public void dispose()
	{
		super.dispose();
	}

	/**
	 * Broadcasts only on a real change, so repeated requests with the same value send nothing.
	 */
	void setIsTracking(boolean iIsTracking)
	{
		if (mIsTracking != iIsTracking) {
			mIsTracking = iIsTracking;
			VMELocationTrackerStateSignal lLocationTrackerStateSignal;
			lLocationTrackerStateSignal = new VMELocationTrackerStateSignal(
					mIsTracking);
			mStateMachine.sendBroadcast(lLocationTrackerStateSignal);
		}
	}

	/**
	 * Any map interaction ends tracking.
	 */
	@SignalHandler(signal = VMEMapInteractionSignal.class)
	public class MapInteractionHandler extends
	        VgAfSignalHandler<VMEMapInteractionSignal>
	{
		@Override
		public void handleSignal(final VMEMapInteractionSignal iSignal)
		{
			setIsTracking(false);
		}
	}

	@SignalHandler(signal = VMELocationDataSignal.class)
	public class LocationDataHandler extends
	        VgAfSignalHandler<VMELocationDataSignal>
	{
		@Override
		public void handleSignal(final VMELocationDataSignal iSignal)
		{
			VMEExploreRequestSignal lExploreSignal;

			if (iSignal.mLocation != null) {
				if (mIsTracking) {
					VMELocation lLocation = iSignal.mLocation;

					VMEMapInterface.CameraHeading lCameraHeading;
					// A negative bearing keeps the camera's current heading; e.g. bearing -1 keeps
					// it, bearing 90 turns the camera to 90.
					if (lLocation.getBearing() < 0) {
						lCameraHeading = VMEMapInterface.CameraHeading.newCurrent();
					} else {
						lCameraHeading = VMEMapInterface.CameraHeading.newHeading(lLocation
						        .getBearing());
					}
					// The camera targets only this position, with altitude bounded between 10 and
					// 100.
					VMEMapInterface.CameraUpdate lCameraUpdate = new VMEMapInterface.CameraUpdate.Builder()
					        .setTargets(
					                Arrays.asList(lLocation.getPosition()))
					        .setHeading(lCameraHeading).setMinAltitude(10)
					        .setMaxAltitude(100).build();

					lExploreSignal = new VMEExploreRequestSignal(
					        lCameraUpdate, true);
					mStateMachine.sendBroadcast(lExploreSignal);
				}
			} else {
				// A null location stops tracking and broadcasts the new state.
				setIsTracking(false);
			}
		}
	}

	@SignalHandler(signal = VMELocationTrackerRequestSignal.class)
	public class LocationTrackerRequestHandler
	        extends
	        VgAfSignalHandler<VMELocationTrackerRequestSignal>
	{

		@Override
		public void handleSignal(final VMELocationTrackerRequestSignal iSignal)
		{
			// Sets tracking to the requested value; a broadcast follows only if the value changes.
			setIsTracking(iSignal.mEnable);
		}
	}
}
