package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgManipulator;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.visiomoveessential.model.VMECameraContext;
import com.renlevex.visiomoveessential.signals.VMEManipulatorReadySignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPositionUtilsReadySignal;
import com.renlevex.visiomoveessential.signals.VMESurfaceStableSignal;
import com.renlevex.visiomoveessential.utils.VMEPoiDao;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manipulator Component is an helper component to manage the 2D manipulator.<br>
 * <br>
 * States/Transitions :<br>
 * <b>All States</b> :<br>
 * - On Place Data Loaded handler will store the POIDao and test if he is ready.<br>
 * - On Position Utils Ready handler will store the position utils and test if he is ready.<br>
 * - On Map Loaded handler will store the 2D manipulator and test if he is ready.<br>
 * - When ready, a Manipulator Ready Signal is posted.<br>
 *
 */
@Component
public class VMEManipulator extends VgAfComponent {

	@SuppressWarnings("unused")
	private static final String TAG = "VisioMoveEssential";

	/**
	 * This is the name of the POI whose bounding positions become the manipulator limits.
	 */
	private static final String kBoundaryPOIName = "limits";

	// Public
	public double mMinAltitude = 0.;
	/**
	 * These defaults apply until the manipulator boundaries are read: the range runs from 0 with
	 * no upper limit.
	 */
	public double mMaxAltitude = Double.POSITIVE_INFINITY;

	// Private

	private VMEPoiDao mPoiDao;
	private VgManipulator m2DManipulator;
	private VMEPositionUtils mPositionUtils;


	/**
	 * Constructor. This constructor is responsible for initializing this component.
	 *
	 * @param stateMachine
	 *            The stateMachine this component is associated to.
	 * @param config
	 *            Configuration associated to this component.
	 * @throws JSONException
	 *             If there is an issue with the JSON file.
	 */
	public VMEManipulator(VgAfStateMachine stateMachine, JSONObject config) throws JSONException {
		super(stateMachine, config);
	}

	/**
	 * Adjust the manipulator bounding box according to the surface. Then initializes the altitude range according to the manipulator set bounding box.
	 */
	private void adjustManipulatorBoundingBoxAndRetrieveAltitudeRange() {
		// Without a manipulator, only the altitude refresh below runs, and it leaves the current
		// range unchanged.
		if(m2DManipulator != null) {
			VgPOIDescriptor boundaryPOI = mPoiDao.get(kBoundaryPOIName);

			if(boundaryPOI != null) {
				// Each bounding position is copied into a new VgPosition so its altitude can be
				// overwritten below.
				VgPositionVector positionVector = new VgPositionVector();
				for (int i = 0; i < boundaryPOI.getMBoundingPositions().size(); i++) {
					positionVector.add(new VgPosition(boundaryPOI.getMBoundingPositions().get(i)));
				}

				VgPosition maxBoundaryPosition = new VgPosition();
				VgPosition minBoundaryPosition = new VgPosition();
				// When the current boundaries can be read, every limit point is flattened to the
				// manipulator's minimal altitude; otherwise the POI's own altitudes are kept.
				if(m2DManipulator.getBoundaries(minBoundaryPosition, maxBoundaryPosition)) {
					// Set the boundary positions to the manipulator's minimal altitude.
					for (int i = 0; i < positionVector.size(); i++) {
						positionVector.get(i).setMZOrAltitude(minBoundaryPosition.getMZOrAltitude());
					}
				}

				m2DManipulator.setBoundaries(positionVector, true);
			}

		}
		// This runs after setBoundaries, so the altitude range reflects the new bounding box.
		retrieveManipulatorAltitudeRange();
	}


	/**
	 * Returns true if the component is ready. <br>
	 * A component is said to be ready when it has received the POI DAO, the 2D manipulator and the position utils.
	 *
	 * @return a {@link Boolean}.
	 */
	private Boolean isReady() {
		// The three dependencies arrive by separate signals in any order, so readiness is checked
		// after each one.
		Boolean isReady = false;

		if (mPoiDao != null && m2DManipulator != null && mPositionUtils != null) {
			isReady = true;
		}

		return isReady;
	}


	/**
	 * This method posts the {@link VMEManipulatorReadySignal}.
	 */
	private void postManipulatorReadySignal() {
		// The signal carries this component, so receivers can call its public methods such as
		// isCameraContextWithinBoundaries.
		VMEManipulatorReadySignal manipulatorReadySignal = new VMEManipulatorReadySignal(this);
		mStateMachine.sendBroadcast(manipulatorReadySignal);
	}


	/**
	 * This method posts the {@link VMEManipulatorReadySignal} only if {@link #isReady()} is true.
	 */
	private void postManipulatorReadySignalIfReady() {
		// Post ManipulatorReady only if the component is ready.
		if (isReady()) {
			// Nothing records that the signal was posted, so every dependency signal received
			// after readiness posts it again.
			postManipulatorReadySignal();
		}
	}


	/**
	 * Initializes the altitude range from the minimal and maximal altitudes of the manipulator boundaries.
	 */
	private void retrieveManipulatorAltitudeRange() {
		VgPosition maxBoundaryPosition = new VgPosition();
		VgPosition minBoundaryPosition = new VgPosition();

		if(m2DManipulator != null) {
			if (m2DManipulator.getBoundaries(minBoundaryPosition, maxBoundaryPosition)) {
				// Both altitudes are updated only when getBoundaries succeeds; otherwise the
				// previous values remain.
				mMinAltitude = minBoundaryPosition.getMZOrAltitude();
				mMaxAltitude = maxBoundaryPosition.getMZOrAltitude();
			}
		}
	}


// Public methods
//-----------------------

	/**
	 * Disposes the component and releases the 2D manipulator.
	 */
	@Override
	public void dispose() {
		super.dispose();
		// After dispose, isReady is false and the boundary adjustment no longer touches a
		// manipulator.
		this.m2DManipulator = null;
	}


	/**
	 * Checks if the camera context focus position in within the boundaries limits.
	 *
	 * @param cameraContext
	 *            the camera context to be checked
	 * @return a {@link Boolean}.
	 */
	public Boolean isCameraContextWithinBoundaries(VMECameraContext cameraContext) {
		Boolean isWithinBoundaries = false;

		VgIViewPoint viewPoint = cameraContext.getViewPoint();
		// This needs mPositionUtils, so it should only be called after the manipulator ready
		// signal.
		VgPosition focusPosition = mPositionUtils.focusPositionFromViewPoint(viewPoint);

		if (mPositionUtils.isPositionWithinCameraBoundaries(focusPosition)) {
			isWithinBoundaries = true;
		}

		return isWithinBoundaries;
	}



// Signal Handlers
//-----------------------

	/**
	 * Handles the {@link VMEPlaceDataLoadedSignal}.
	 */
	@SignalHandler(signal = VMEPlaceDataLoadedSignal.class)
	public class PlaceDataLoadedHandler extends VgAfSignalHandler<VMEPlaceDataLoadedSignal> {
		@Override
		public void handleSignal(final VMEPlaceDataLoadedSignal signal) {
			mPoiDao = signal.mPoiDao;

			postManipulatorReadySignalIfReady();
		}

	}


	/**
	 * Handles the {@link VMESurfaceStableSignal}. Adjust the manipulator boundaries according to the surface.
	 */
	@SignalHandler(signal = VMESurfaceStableSignal.class)
	public class SurfaceStableHandler extends VgAfSignalHandler<VMESurfaceStableSignal> {
		@Override
		public void handleSignal(final VMESurfaceStableSignal signal) {
			adjustManipulatorBoundingBoxAndRetrieveAltitudeRange();
		}

	}


	/**
	 * Handles the {@link VMEPositionUtilsReadySignal}.
	 */
	@SignalHandler(signal = VMEPositionUtilsReadySignal.class)
	public class PositionUtilsReadyHandler extends VgAfSignalHandler<VMEPositionUtilsReadySignal> {
		@Override public void handleSignal(final VMEPositionUtilsReadySignal signal) {
			mPositionUtils = signal.mPositionUtils;

			postManipulatorReadySignalIfReady();
		}
	}


	/**
	 * Handles the {@link VMEMapLoadedSignal}.
	 */
	@SignalHandler(signal = VMEMapLoadedSignal.class)
	public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {
		@Override
		public void handleSignal(final VMEMapLoadedSignal signal) {
			// Each map load replaces the stored manipulator with the one named "2D" from the new
			// application.
			m2DManipulator = signal.mVgApplication.editManipulatorManager().editManipulatorObject("2D");

			postManipulatorReadySignalIfReady();
		}
	}


}
