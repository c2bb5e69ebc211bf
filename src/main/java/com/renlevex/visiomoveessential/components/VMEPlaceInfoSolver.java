/*
 * Turns place-info requests into place-selection signals and routes the replies to those
 * selections. A request for a known place id becomes a VMEDidSelectPlaceSignal. It carries the
 * caller's position or, if there is none, the POI center converted by the position utilities. The
 * reply to that selection becomes either a consumed-request signal or a VMEPlaceInfoSignal. The
 * DAOs and position utilities come from their ready signals, and the request handler reads them.
 */
package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.signals.VMEDidSelectPlaceReplySignal;
import com.renlevex.visiomoveessential.signals.VMEDidSelectPlaceSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceConsumedMapRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceInfoRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceInfoSignal;
import com.renlevex.visiomoveessential.signals.VMEPositionUtilsReadySignal;
import com.renlevex.visiomoveessential.utils.VMEPlaceDao;
import com.renlevex.visiomoveessential.utils.VMEPoiDao;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class VMEPlaceInfoSolver extends VgAfComponent {
	
	/* >>>>>>>>>> Private <<<<<<<<<< */

	private VMEPoiDao mPoiDao;
	private VMEPlaceDao mPlaceDao;
	private VMEPositionUtils mPositionUtils;
	
	/* >>>>>>>>>> VgAfComponent <<<<<<<<<< */
	
	private final static String TAG = "VisioMoveEssential";

	public VMEPlaceInfoSolver(VgAfStateMachine stateMachine, JSONObject config)
			throws JSONException {
		super(stateMachine, config);
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
	
	/* >>>>>>>>>> Signal Handlers <<<<<<<<<< */
	
	@SignalHandler(signal = VMEDidSelectPlaceReplySignal.class)
	public class DidSelectPlaceReplyHandler extends VgAfSignalHandler<VMEDidSelectPlaceReplySignal> {
		@Override
		public void handleSignal(VMEDidSelectPlaceReplySignal signal) {
			// When the reply consumes the event, only the consumed signal is sent and no place
			// info is broadcast.
			if (signal.consumeEvent) {
				mStateMachine.sendBroadcast(new VMEPlaceConsumedMapRequestSignal());
			}
			else {
				mStateMachine.sendBroadcast(new VMEPlaceInfoSignal(signal.mPlaceID, signal.mPosition));
			}
		}
	}

	@SignalHandler(signal = VMEPlaceInfoRequestSignal.class)
	public class PlaceInfoRequestHandler extends VgAfSignalHandler<VMEPlaceInfoRequestSignal> {
		@Override
		public void handleSignal(VMEPlaceInfoRequestSignal signal) {
			// A place id unknown to the place DAO produces no signal at all.
			if (mPlaceDao.get(signal.mPlaceId) != null) {
				VMEPosition placePosition = null;
				// A position supplied with the request takes priority over the POI's center.
				if (signal.mPosition != null) {
					placePosition = signal.mPosition;
				}
				else {
					VgPOIDescriptor poi = mPoiDao.get(signal.mPlaceId);
					if (poi != null) {
						// The POI center is converted using the POI's own layer name.
						placePosition = mPositionUtils.convertVgPosition(poi.getMCenter(), poi.getMLayerName());
					}
				}
				// If no position can be found, no selection is sent even though the place exists.
				if (placePosition != null) {
				    VMEDidSelectPlaceSignal didSelectSignal = new VMEDidSelectPlaceSignal();
				    didSelectSignal.mPlaceID = signal.mPlaceId;
				    didSelectSignal.mPosition = placePosition;
					mStateMachine.sendBroadcast(didSelectSignal);
				}
			}
		}
	}
	
	@SignalHandler(signal = VMEPositionUtilsReadySignal.class)
	public class PositionUtilsReadyHandler extends VgAfSignalHandler<VMEPositionUtilsReadySignal> {
		@Override
		public void handleSignal(VMEPositionUtilsReadySignal signal) {
			mPositionUtils = signal.mPositionUtils;
		}
	}

	@SignalHandler(signal = VMEPlaceDataLoadedSignal.class)
	public class PlaceDataLoadedHandler extends VgAfSignalHandler<VMEPlaceDataLoadedSignal> {
		@Override
		public void handleSignal(VMEPlaceDataLoadedSignal signal) {
			// Both DAOs come from the same signal, so they are always replaced together.
			mPlaceDao = signal.mPlaceDao;
			mPoiDao = signal.mPoiDao;
		}
	}
}
