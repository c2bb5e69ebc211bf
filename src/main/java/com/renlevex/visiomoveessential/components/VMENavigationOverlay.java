package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.libVisioMove.VgINavigation;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgManeuverType;
import com.renlevex.visiomoveessential.model.VMEAppParams;
import com.renlevex.visiomoveessential.model.VMEChangeFloorLabelInstructionDecorator;
import com.renlevex.visiomoveessential.model.VMEInstructionDecorator;
import com.renlevex.visiomoveessential.model.VMEManeuverInstructionDecorator;
import com.renlevex.visiomoveessential.model.VMEPathInstructionDecorator;
import com.renlevex.visiomoveessential.model.VMEPinInstructionDecorator;
import com.renlevex.visiomoveessential.model.VMEState;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.signals.VMEInstructionSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMENavigationOverlayGeneratedSignal;
import com.renlevex.visiomoveessential.signals.VMENavigationReadySignal;
import com.renlevex.visiomoveessential.signals.VMENavigationSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPositionUtilsReadySignal;
import com.renlevex.visiomoveessential.utils.VMENavigationUtils;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Component
/**
 * @brief Navigation over the map
 * @details 
 * Upon receiving a navigation, builds the navigation figures (markers, level change labels 
 * and paths) for each of its instructions.
 * 
 * Waits for a state signal with the ROUTE state activated. While in this state, the 
 * navigation overlays are created once a valid navigation is available.
 * The overlays are destroyed when the ROUTE state is left, or when a new navigation replaces them.
 */
public class VMENavigationOverlay extends VgAfComponent {
	private static final String TAG = "VisioMoveEssential";
	private static final boolean DEBUG = false;

	/**
	 * Starts as a null reference pointer rather than Java null, and is only reset through set(),
	 * never reassigned. So setNavigation can always call set() on it.
	 */
	private VgINavigationRefPtr mVgNavigation = VgINavigationRefPtr.getNull();
	private boolean mCreatingNavigationInProgress = false;
	private boolean mIsRouteState = false;
    private boolean mDisplayRoute;

	private Map<Integer, List<VMEInstructionDecorator>> mNavigationOverlay 
			= new HashMap<Integer, List<VMEInstructionDecorator>>();
	
	private VMESurfaceView mVgSurfaceView;

	private int mCurrentInstructionIndex;
	private VMEPositionUtils mPositionUtils;
	private VMEResourceManager mResourceManager;
	private VMEOverlayViewManager mOverlayViewManager;

	private VMEAppParams mAppParams;
	private VMEVenueLayout mVenueLayout;

	public VMENavigationOverlay(VgAfStateMachine stateMachine, JSONObject jsonConfig)
			throws JSONException {
		super(stateMachine, jsonConfig);
	}

	/**
	  * Creates an overlay for each instruction in the navigation. 
	  */
	private void createNavigation() {
		synchronized(this){
			mCreatingNavigationInProgress = true;
			// Java monitors are reentrant, so the synchronized block alone does not stop a nested
			// call from the same thread. The flag makes isReadyToCreateNavigation refuse such a
			// call until creation ends.
			for (int indexInstruction = 0; indexInstruction < mVgNavigation.getNumInstructions(); indexInstruction++) {

				List<VMEInstructionDecorator> instructionDecoratorList = new ArrayList<VMEInstructionDecorator>();
				VgINavigationInstructionConstRefPtr instruction = 
						mVgNavigation.getInstruction(indexInstruction);
				VgManeuverType maneuverType = 
						VMENavigationUtils.correctManeuverType(mVgNavigation, indexInstruction);

				/* Add a start marker */
				if (indexInstruction == 0) {
					instructionDecoratorList.add(new VMEPinInstructionDecorator(
							mStateMachine.getContext(),
							mResourceManager,
							mVgSurfaceView,
							instruction,
							VgManeuverType.eVgManeuverTypeStart)
							);
				}

				/* Add level change label */
				if (maneuverType == VgManeuverType.eVgManeuverTypeGoUp 
						|| maneuverType == VgManeuverType.eVgManeuverTypeGoDown) {
					// A GoUp or GoDown as the last instruction gets no level change label, since
					// there is no next instruction to give the destination level.
					if (indexInstruction + 1 < mVgNavigation.getNumInstructions()) {
						// Not the last instruction, we must have the next instruction 
						// to get the destination level of the change floor
						VgINavigationInstructionConstRefPtr nextInstruction =
								mVgNavigation.getInstruction(indexInstruction + 1);

						instructionDecoratorList.add(new VMEChangeFloorLabelInstructionDecorator(
								mStateMachine.getContext(),
								mResourceManager,
								mVgSurfaceView, 
								instruction, 
								nextInstruction, 
								maneuverType,
								mPositionUtils,
								mOverlayViewManager,
								mVenueLayout));
					}
				} 

				/* Add the maneuver marker (start marker is handled above) */
				if (maneuverType == VgManeuverType.eVgManeuverTypeWaypoint 
						|| maneuverType == VgManeuverType.eVgManeuverTypeEnd) {
					instructionDecoratorList.add(new VMEPinInstructionDecorator(
							mStateMachine.getContext(),
							mResourceManager,
							mVgSurfaceView, 
							instruction,
							maneuverType));
				} else {
					// Needs the parameters, resource manager, surface view and position utils from
					// earlier signals. If ParametersLoaded has not arrived, mAppParams is null and
					// this throws.
					instructionDecoratorList.add(new VMEManeuverInstructionDecorator(
							mStateMachine.getContext(),
							mResourceManager,
							mVgSurfaceView,
							instruction,
							maneuverType,
							mPositionUtils,
							mAppParams.mRoutingParams.mRouteWidth
							));
				}

				// Every instruction gets a path, so each list holds at least two decorators.
				instructionDecoratorList.add(new VMEPathInstructionDecorator(
						mStateMachine.getContext(),
						mResourceManager,
						mPositionUtils,
						mVgSurfaceView,
						mAppParams.mRoutingParams.mRouteWidth,
						instruction
						));

				mNavigationOverlay.put(indexInstruction, instructionDecoratorList);
			}

			// Sent before the flag is cleared, so anything reacting to it by asking for creation
			// again is refused.
			mStateMachine.sendBroadcast(new VMENavigationOverlayGeneratedSignal());
			mCreatingNavigationInProgress = false;
		}
	}

	/**
	  * Destroys all overlay objects. 
	  */
	private void destroyNavigation() {
		for (List<VMEInstructionDecorator> instructionDecoratorList: mNavigationOverlay.values()) {
			for (VMEInstructionDecorator instructionDecorator: instructionDecoratorList) {
				instructionDecorator.dispose();
			}
		}
		mNavigationOverlay.clear();
	}
	
	/**
	  * Creates the navigation overlay if all conditions are met: the ROUTE state is 
	  *  active, a valid navigation is set and no creation is already in progress. 
	  */
	private void ifReadyCreateNavigation() {
		if(isReadyToCreateNavigation()) {
			createNavigation();
		}
	}

	/**
	 * Tests if the navigation overlay can be created. 
	 * @return true if the navigation overlay can be created, false otherwise
	 */
	private boolean isReadyToCreateNavigation() {
		return (mIsRouteState && 
				mVgNavigation != null &&
				mVgNavigation.isValid() &&
				!mCreatingNavigationInProgress);
	}
	/**
	  *  Sets the current navigation from the reference given in parameter, or clears it 
	  *  if the reference is null or invalid.
	  *  @param navigationRefPtr the reference to the new navigation 
	  */
	private synchronized void setNavigation(VgINavigationRefPtr navigationRefPtr) {
		final VgINavigation navigation;
		if (navigationRefPtr != null && navigationRefPtr.isValid()) {
			navigation = navigationRefPtr.get();
		} else {
			navigation = null;
		}
		mVgNavigation.set(navigation);
	}

	/**
	 *  Sets the visibility of all the overlays. 
	 * @param	isVisible boolean telling if the overlays should be visible (true) 
	 *                    or not (false)
	 */
	private void setNavigationVisible(final boolean isVisible) {
		for (List<VMEInstructionDecorator> instructionDecoratorList : mNavigationOverlay.values()) {
			for (VMEInstructionDecorator instructionDecorator: instructionDecoratorList) {
				instructionDecorator.setVisible(isVisible);
			}
		}
	}

	/**
	 * Updates all the instruction figures taking into account the current instruction index provided.
	 * @param currentInstructionIndex the current instruction index
	 */
	private void updateNavigationAll(int currentInstructionIndex) {
		for (List<VMEInstructionDecorator> instructionDecoratorList : mNavigationOverlay.values()) {
			for (VMEInstructionDecorator instructionDecorator: instructionDecoratorList) {
				instructionDecorator.update(currentInstructionIndex);
			}
		}
	}

	/**
	 * Updates the figures of the instructions between the previous and the current instruction 
	 * indexes (both included), taking into account the current instruction index. 
	 * @param  oldInstructionIndex   the previous instruction index
	 * @param  currentInstructionIndex the current instruction index
	 */
	private void updateNavigationRelevant(int oldInstructionIndex, int currentInstructionIndex) {
		// Keys run 0..size-1 because createNavigation uses the instruction index as key, so get(i)
		// is never null here. Only the inclusive range between the two indexes is updated; for
		// example, old 2 and current 5 update instructions 2 to 5, in either order. Figures
		// outside that range keep their last state. An empty overlay means nothing is updated.
		for (int i = 0; i < mNavigationOverlay.size(); i++) {
			if (i <= Math.max(oldInstructionIndex, currentInstructionIndex)
					&& i >= Math.min(oldInstructionIndex, currentInstructionIndex)) {
				for (VMEInstructionDecorator instructionDecorator: mNavigationOverlay.get(i)) {
					instructionDecorator.update(currentInstructionIndex);
				}
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();

		// Overlays are disposed before the navigation reference is cleared.
		destroyNavigation();
		setNavigation(VgINavigationRefPtr.getNull());
	}
	
	////////////////////////////////////////////////////////////////////
	//	Signal handlers
	////////////////////////////////////////////////////////////////////	

	@SignalHandler(signal = VMEMapLoadedSignal.class)
	public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {

		@Override
		public void handleSignal(final VMEMapLoadedSignal signal) {
			mVgSurfaceView = signal.mVgSurfaceView;
		}

	}
	
	@SignalHandler(signal = VMEParametersLoadedSignal.class)
	public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal> {

		@Override
		public void handleSignal(final VMEParametersLoadedSignal signal) {
			mAppParams = signal.mAppParams;
			mVenueLayout = signal.mVenueLayout;

			mResourceManager =
					(VMEResourceManager) mStateMachine.getComponent("resourceManager");

			mOverlayViewManager =
					(VMEOverlayViewManager) mStateMachine.getComponent("overlayViewManager");
		}

	}

	@SignalHandler(signal = VMEPositionUtilsReadySignal.class)
	public class PositionUtilsReadyHandler extends VgAfSignalHandler<VMEPositionUtilsReadySignal> {
		@Override
		public void handleSignal(final VMEPositionUtilsReadySignal signal) {
			mPositionUtils = signal.mPositionUtils;
		}
	}

	@SignalHandler(signal = VgAfStateSignal.class)
	public class StateHandler extends VgAfSignalHandler<VgAfStateSignal> {
		@Override
		public void handleSignal(final VgAfStateSignal signal) { 
			if (signal.mOldState != null) {
				// Leaving the old state is handled before entering the new one. A ROUTE to ROUTE
				// signal therefore destroys the overlays and then rebuilds them.
				switch ((VMEState) signal.mOldState) {
					case ROUTE:
						mIsRouteState = false;
                        // Stops instruction signals from updating figures until the next
                        // NavigationReady signal.
                        mDisplayRoute = false;
						destroyNavigation();
						break;
					default:
						/* no action */
						break;
				}
			}

			switch ((VMEState) signal.mNewState) {
				case ROUTE:
					mIsRouteState = true;
					ifReadyCreateNavigation();
					break;
				default:
					/* no action */
					break;
			}
		}
	}

	@SignalHandler(signal = VMENavigationSignal.class)
	public class NavigationHandler extends VgAfSignalHandler<VMENavigationSignal> {
		@Override
		public void handleSignal(final VMENavigationSignal signal) {
			setNavigation(signal.mVgNavigation);
			// Stored before creation because new decorators are only brought up to date later, by
			// NavigationReady, using this index.
			mCurrentInstructionIndex = signal.mInstructionIndex;
			// Old overlays are disposed even when the new navigation is null or invalid, so a
			// cleared navigation leaves nothing on the map.
			destroyNavigation();
			ifReadyCreateNavigation();
		}
	}

	@SignalHandler(signal = VMEInstructionSignal.class)
	public class InstructionHandler extends VgAfSignalHandler<VMEInstructionSignal> {

		@Override
		public void handleSignal(final VMEInstructionSignal signal) {
			int oldInstructionIndex = mCurrentInstructionIndex;
			mCurrentInstructionIndex = (int) signal.mInstructionIndex;
			// The index is still recorded while the route is not displayed, so updateNavigationAll
			// starts from the latest one.
			if (mDisplayRoute) {
				updateNavigationRelevant(oldInstructionIndex, mCurrentInstructionIndex);
			}
		}
	}

	@SignalHandler(signal = VMENavigationReadySignal.class)
	public class NavigationReadyHandler extends VgAfSignalHandler<VMENavigationReadySignal> {
		@Override
		public void handleSignal(final VMENavigationReadySignal signal) {
            mDisplayRoute = true;
            // Figures are updated before being made visible, so they first appear already matching
            // the current instruction.
            updateNavigationAll(mCurrentInstructionIndex);
            setNavigationVisible(true);
		}
	}
}
