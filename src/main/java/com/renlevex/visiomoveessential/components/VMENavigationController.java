/*
 * Turns a requested route into a navigation, tracks which instruction is current, and asks the map
 * to frame it. A route request is stored, and navigation is computed through the surface view's
 * event queue. The success callback publishes the navigation, attaches an instruction listener and
 * starts a readiness gate. The gate opens once the instructions-generated signal, the
 * overlay-generated signal and a 1500 ms timer have all arrived; it then selects instruction 0 if
 * none is selected yet. Instruction changes come either from request signals or from the listener
 * as location data is fed to the navigation. They are range-checked, rebroadcast, and move the
 * camera unless the location tracker is on.
 */
package com.renlevex.visiomoveessential.components;

import android.os.Handler;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgINavigation;
import com.renlevex.libVisioMove.VgINavigationCallback;
import com.renlevex.libVisioMove.VgINavigationCallbackRefPtr;
import com.renlevex.libVisioMove.VgINavigationConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationListener;
import com.renlevex.libVisioMove.VgINavigationListenerRefPtr;
import com.renlevex.libVisioMove.VgINavigationModule;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgINavigationRequestParameters;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgIRoutingModule;
import com.renlevex.libVisioMove.VgNavigationAlgorithm;
import com.renlevex.libVisioMove.VgNavigationRequestStatus;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.interfaces.VMEMapInterface;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.signals.VMEExploreRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEInstructionRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEInstructionSignal;
import com.renlevex.visiomoveessential.signals.VMEInstructionsGeneratedSignal;
import com.renlevex.visiomoveessential.signals.VMELocationDataSignal;
import com.renlevex.visiomoveessential.signals.VMELocationTrackerStateSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEMapRequestSignal;
import com.renlevex.visiomoveessential.signals.VMENavigationOverlayGeneratedSignal;
import com.renlevex.visiomoveessential.signals.VMENavigationReadySignal;
import com.renlevex.visiomoveessential.signals.VMENavigationSignal;
import com.renlevex.visiomoveessential.signals.VMEPositionUtilsReadySignal;
import com.renlevex.visiomoveessential.signals.VMERouteRequestSignal;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class VMENavigationController extends VgAfComponent
{
    /**
     * Sentinel meaning no instruction is selected yet. RouteRequestHandler assigns it, and the
     * first instruction signal then carries it as its previous index, which is how
     * InstructionHandler chooses the overview camera.
     */
    public final static int kInvalidInstructionIndex = Integer.MAX_VALUE;

    private static final boolean DEBUG = false;
    private static final String TAG = "VisioMoveEssential";

    /**
     * The holder starts as a null reference and is re-pointed in place by setNavigation and
     * dispose, never replaced. It therefore holds no navigation until a computation succeeds, and
     * readers check isValid before use.
     */
    private VgINavigationRefPtr mVgNavigation;
    /**
     * Route for the next computation; it is read when the queued computation runs, not when the
     * route request arrives.
     */
    private VgIRouteRefPtr mVgRoute;
    /**
     * Selected instruction, or kInvalidInstructionIndex between a route request and the first
     * accepted instruction request.
     */
    private long mCurrentInstructionIndex;
    /**
     * While true, instruction changes leave the camera alone (see InstructionHandler).
     */
    private boolean mIsLocationTrackerEnabled;

    private VgINavigationModule mVgNavigationModule;
    private VgIRoutingModule mVgRoutingModule;
    private VMESurfaceView mVgSurfaceView;

    /**
     * Kept so it can be forwarded with the navigation signal once computation succeeds, since the
     * callback does not receive it.
     */
    private VMEComputeRouteInterface.RouteRequest mRouteRequest;
    /**
     * The three readiness flags are reset on each successful computation. They are written by
     * signal handlers, by the navigation callback and by the timer runnable on the main looper,
     * hence volatile.
     */
    private volatile boolean mInstructionsGeneratedReceived;
    private volatile boolean mNavigationOverlayGeneratedReceived;
    private volatile boolean mNavigationReadyMinTimerReceived;
    /**
     * Delivers the minimum-delay part of the readiness gate; the callback cancels and re-posts it.
     */
    private final Handler mNavigationReadyMinTimer;

    /**
     * The callback and listener are wrapped once here and reused for every request and navigation;
     * dispose empties both wrappers.
     */
    private VgINavigationCallbackRefPtr mNavigationCallback;
    private VgINavigationListenerRefPtr mInstructionListener;

    /**
     * Stays null until VMEPositionUtilsReadySignal arrives, and both the camera path and the
     * location path dereference it, so that signal must come first.
     */
    private VMEPositionUtils mPositionUtils;

    public VMENavigationController(VgAfStateMachine pStateMachine,
                                  JSONObject pConfigs) throws JSONException
    {
        super(pStateMachine, pConfigs);

        mNavigationCallback = new VgINavigationCallbackRefPtr(new NavigationCallback());
        mInstructionListener = new VgINavigationListenerRefPtr(new InstructionListener());
        // Bound to the main looper, so the readiness timer always fires there, whichever thread
        // posts it.
        mNavigationReadyMinTimer = new Handler(pStateMachine.getContext().getMainLooper());

        // Null references rather than Java null, so later set calls always have a holder to
        // re-point.
        mVgNavigation = VgINavigationRefPtr.getNull();
        mVgRoute = VgIRouteRefPtr.getNull();
    }

    /**
     * Entry point from RouteRequestHandler; the actual request is deferred to the surface view's
     * queue.
     */
    private void computeNavigation()
    {
        computeNavigationThreadSafe();
    }

    private void computeNavigationThreadGL()
    {
        final VgINavigationRequestParameters requestParameters =
                new VgINavigationRequestParameters(0, mNavigationCallback, mVgRoute);

        requestParameters.setMMergeFloorChangeInstructions(true);
        requestParameters.setMFirstNodeAsIntersection(true);
        requestParameters.setMAlgorithm(VgNavigationAlgorithm.eNavigationAlgorithmAuto);

        // If MapLoadedSignal has not supplied the modules yet, the request is dropped and the
        // readiness flags keep their old values.
        if (mVgRoutingModule == null || mVgNavigationModule == null)
            return;

        mVgNavigationModule.computeNavigation(requestParameters);
    }

    private void computeNavigationThreadSafe()
    {
        // The runnable reads mVgRoute when it runs, so a route request arriving in between changes
        // what is computed. mVgSurfaceView must already be set by MapLoadedSignal.
        mVgSurfaceView.queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                computeNavigationThreadGL();
            }
        });
    }

    /**
     * Each readiness source sets its flag and then calls this, so whichever call finds all three
     * set broadcasts. A source that fires again after the gate is open broadcasts again.
     */
    private void ifReadySendNavigationReadySignal()
    {
        if (isNavigationReady()) {
            mStateMachine.sendBroadcast(new VMENavigationReadySignal());
        }
    }

    /**
     * True only for the first instruction signal after a route request, because
     * RouteRequestHandler put the sentinel into mCurrentInstructionIndex, and
     * updateCurrentInstruction passes that value on as the previous index.
     */
    private boolean isInitialInstructionUpdate(VMEInstructionSignal pInstructionSignal)
    {
        return kInvalidInstructionIndex == pInstructionSignal.mPreviousInstructionIndex;
    }

    private boolean isNavigationReady()
    {
        return mInstructionsGeneratedReceived && mNavigationOverlayGeneratedReceived && mNavigationReadyMinTimerReceived;
    }

    /**
     * Converts each library position on the given layer and drops those that fail to convert. It
     * then broadcasts one explore request framing the rest; if every conversion fails, the request
     * still goes out with an empty target list.
     */
    private void postExploreRequestFor(VgPositionVector positions, String layer,
                                       boolean centerOnPosition)
    {
        final List<VMEPosition> positionList = new ArrayList<>();

        for (int i = 0; i < positions.size(); i++) {
            final VMEPosition absPosition = mPositionUtils.convertVgPosition(positions.get(i), layer);

            if (null != absPosition)
                positionList.add(absPosition);
        }

        // getDimension returns pixels, and the cast truncates them. The other three sides use a
        // fixed 100.
        int stateTopPadding = (int)mStateMachine.getContext().getResources()
                .getDimension(R.dimen.route_state_top_padding);

        final VMEMapInterface.CameraUpdate cameraUpdate =
                new VMEMapInterface.CameraUpdate.Builder()
                .setTargets(positionList)
                .setPaddingTop(stateTopPadding)
                .setPaddingBottom(100)
                .setPaddingRight(100)
                .setPaddingLeft(100)
                .build();

        final VMEExploreRequestSignal exploreRequestSignal =
                new VMEExploreRequestSignal(cameraUpdate, centerOnPosition);

        mStateMachine.sendBroadcast(exploreRequestSignal);
    }

    /**
     * Synchronized so a swap cannot interleave with the instruction and camera reads that lock the
     * same object. A null or invalid argument leaves the holder empty.
     */
    private synchronized void setNavigation(final VgINavigationRefPtr pVgNavigation)
    {
        final VgINavigation newNavigation =
                (null != pVgNavigation && pVgNavigation.isValid()) ? pVgNavigation.get() : null;

        mVgNavigation.set(newNavigation);
    }

    private void updateCameraForInstruction(final boolean pOverviewCameraUpdate)
    {
        updateCameraForInstructionThreadSafe(pOverviewCameraUpdate);
    }

    /**
     * Frames only the current instruction's positions and asks the map to center on them.
     */
    private synchronized void updateCameraForInstructionCurrentThreadGL()
    {
        if (null == mVgNavigation || !mVgNavigation.isValid()) {
            return;
        }

        final VgINavigationInstructionConstRefPtr instruction =
                mVgNavigation.getInstruction(mCurrentInstructionIndex);

        if (null != instruction && instruction.isValid()) {
            postExploreRequestFor(instruction.getInstructionPositions(), instruction.getLayer(), true);
        }
    }

    /**
     * Frames the stretch of route from the current instruction onward that stays on one layer,
     * without centering.
     */
    private void updateCameraForInstructionOverviewThreadGL()
    {
        synchronized(this)
        {
            if (null == mVgNavigation || !mVgNavigation.isValid()) {
                return;
            }

            final VgPositionVector positions = new VgPositionVector();
            // With four instructions on layers A, A, B, B and current index 0: instruction 0 is
            // added, then 1 is on A so the loop goes on. Instruction 1 is added, then 2 is on B so
            // it stops, and only instructions 0 and 1 are framed.
            final long instructionCount = mVgNavigation.getNumInstructions();

            // Collect positions from the current instruction up to the last one on the same layer
            for(long i = mCurrentInstructionIndex; i < instructionCount; ++i)
            {
                final VgINavigationInstructionConstRefPtr tempCurrInstruction =
                        mVgNavigation.getInstruction(i);

                // An invalid instruction contributes nothing, but the loop still moves on to the
                // next index without comparing layers.
                if (null == tempCurrInstruction || !tempCurrInstruction.isValid()) {
                    continue;
                }

                for (int j = 0; j < tempCurrInstruction.getInstructionPositions().size(); ++j) {
                    positions.add(tempCurrInstruction.getInstructionPositions().get(j));
                }

                final VgINavigationInstructionConstRefPtr tempNextInstruction =
                        mVgNavigation.getInstruction(i+1);

                // An invalid next instruction ends the stretch after the current one's positions
                // are already added.
                if (null == tempNextInstruction || !tempNextInstruction.isValid()) {
                    break;
                }

                final String currInstrLayer = tempCurrInstruction.getLayer();
                final String nextInstrLayer = tempNextInstruction.getLayer();

                if (!currInstrLayer.equals(nextInstrLayer)) {
                    break;
                }
            }

            // The layer used to convert every collected position is taken from the current
            // instruction; if that instruction is invalid, no request is sent.
            final VgINavigationInstructionConstRefPtr currentInstruction =
                    mVgNavigation.getInstruction(mCurrentInstructionIndex);

            if (null != currentInstruction && currentInstruction.isValid()) {
                postExploreRequestFor(positions, currentInstruction.getLayer(), false);
            }
        }
    }

    /**
     * InstructionHandler passes true only for the first instruction after a route, so a new route
     * is seen in overview and later steps are framed one at a time.
     */
    private void updateCameraForInstructionThreadGL(final boolean pOverviewCameraUpdate)
    {
        if (pOverviewCameraUpdate) {
            updateCameraForInstructionOverviewThreadGL();
        } else {
            updateCameraForInstructionCurrentThreadGL();
        }
    }

    private void updateCameraForInstructionThreadSafe(final boolean pOverviewCameraUpdate)
    {
        mVgSurfaceView.queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                updateCameraForInstructionThreadGL(pOverviewCameraUpdate);
            }
        });
    }

    /**
     * Indexes outside the current navigation are rejected, and an unchanged index is ignored. With
     * current 2, a request for 3 broadcasts VMEInstructionSignal(3, 2); a second request for 3
     * does nothing.
     */
    private synchronized void updateCurrentInstruction(final long pInstructionIndex)
    {
        if (null == mVgNavigation || !mVgNavigation.isValid() || pInstructionIndex >= mVgNavigation.getNumInstructions()) {
            return;
        }

        if (pInstructionIndex != mCurrentInstructionIndex) {
            final long previousInstructionIndex = mCurrentInstructionIndex;
            mCurrentInstructionIndex = pInstructionIndex;
            mStateMachine.sendBroadcast(new VMEInstructionSignal(mCurrentInstructionIndex, previousInstructionIndex));
        }
    }

    private void updateCurrentPosition(final VMEPosition pPosition)
    {
        updateCurrentPositionThreadSafe(pPosition);
    }

    /**
     * Converts the location to an absolute library position and feeds it to the navigation, to
     * which InstructionListener is attached. A location that fails to convert is dropped.
     */
    private synchronized void updateCurrentPositionThreadGL(final VMEPosition pPosition)
    {
        if (null == mVgNavigation || !mVgNavigation.isValid()) {
            return;
        }

        // One-element array used as the out parameter that absolutePosition fills.
        final VgPosition[] absPosition = new VgPosition[1];
        if (mPositionUtils.absolutePosition(pPosition, absPosition)) {
            mVgNavigation.updateCurrentPosition(absPosition[0], 0);
        }
    }

    private void updateCurrentPositionThreadSafe(final VMEPosition pPosition)
    {
        mVgSurfaceView.queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                updateCurrentPositionThreadGL(pPosition);
            }
        });
    }

    /**A component must be able to clean its objects to prevent memory leaks.*/
    @Override
    public void dispose()
    {
        // The base cleanup runs first. The wrapped callback and listener are then emptied together
        // with the navigation and route holders.
        super.dispose();

        mNavigationCallback.set(null);
        mInstructionListener.set(null);

        mVgNavigation.set(null);
        mVgRoute.set(null);
    }

    @SignalHandler(signal = VMENavigationReadySignal.class)
    public class NavigationReadyHandler extends VgAfSignalHandler<VMENavigationReadySignal>
    {
        @Override
        public void handleSignal(final VMENavigationReadySignal pSignal)
        {
            // Readiness can be broadcast more than once, so instruction 0 is requested only while
            // nothing is selected; otherwise the current selection is kept.
            if (kInvalidInstructionIndex == mCurrentInstructionIndex) {
                final VMEInstructionRequestSignal instructionRequestSignal =
                        new VMEInstructionRequestSignal(0);
                mStateMachine.sendBroadcast(instructionRequestSignal);
            }
        }
    }

    @SignalHandler(signal = VMENavigationOverlayGeneratedSignal.class)
    public class NavigationOverlayGeneratedHandler
            extends VgAfSignalHandler<VMENavigationOverlayGeneratedSignal>
    {
        @Override
        public void handleSignal(final VMENavigationOverlayGeneratedSignal pSignal)
        {
            // One of the three gate inputs; it is cleared again on the next successful
            // computation.
            mNavigationOverlayGeneratedReceived = true;
            ifReadySendNavigationReadySignal();
        }
    }

    @SignalHandler(signal = VMEInstructionsGeneratedSignal.class)
    public class InstructionsGeneratedHandler
            extends VgAfSignalHandler<VMEInstructionsGeneratedSignal>
    {
        @Override
        public void handleSignal(final VMEInstructionsGeneratedSignal pSignal)
        {
            // This signal comes from VMENavigationInstructionSource after it has built the list
            // for the new navigation.
            mInstructionsGeneratedReceived = true;
            ifReadySendNavigationReadySignal();
        }
    }

    @SignalHandler(signal = VMEPositionUtilsReadySignal.class)
    public class PositionUtilsReadyHandler extends VgAfSignalHandler<VMEPositionUtilsReadySignal>
    {
        @Override
        public void handleSignal(final VMEPositionUtilsReadySignal pSignal)
        {
            // Must arrive before route framing or location updates run, since both convert
            // positions through it.
            mPositionUtils = pSignal.mPositionUtils;
        }
    }

    @SignalHandler(signal = VMELocationTrackerStateSignal.class)
    public class LocationTrackerStateHandler
            extends VgAfSignalHandler<VMELocationTrackerStateSignal>
    {
        @Override
        public void handleSignal(final VMELocationTrackerStateSignal pSignal)
        {
            mIsLocationTrackerEnabled = pSignal.mEnabled;
        }
    }

    @SignalHandler(signal = VMELocationDataSignal.class)
    public class LocationDataHandler extends VgAfSignalHandler<VMELocationDataSignal>
    {
        @Override
        public void handleSignal(final VMELocationDataSignal pSignal)
        {
            // Locations without a position are ignored, so the navigation keeps its last position.
            if (null == pSignal.mLocation || null == pSignal.mLocation.getPosition())
                return;

            final VMEPosition currentPosition = new VMEPosition(pSignal.mLocation.getPosition());
            // The conversion and update run later on the surface view's queue, not on this
            // handler's thread.
            updateCurrentPosition(currentPosition);
        }
    }

    @SignalHandler(signal = VMEInstructionSignal.class)
    public class InstructionHandler extends VgAfSignalHandler<VMEInstructionSignal>
    {
        @Override
        public void handleSignal(final VMEInstructionSignal pSignal)
        {
            // With tracking on, the index has still changed and been broadcast; only the camera is
            // left alone.
            if (mIsLocationTrackerEnabled)
                return;

            final boolean isInitialUpdate = isInitialInstructionUpdate(pSignal);
            updateCameraForInstruction(isInitialUpdate);
        }
    }

    @SignalHandler(signal = VMEInstructionRequestSignal.class)
    public class InstructionRequestHandler
            extends VgAfSignalHandler<VMEInstructionRequestSignal>
    {
        @Override
        public void handleSignal(final VMEInstructionRequestSignal pSignal)
        {
            // The range check and the same-index check happen in updateCurrentInstruction, so
            // invalid requests are silently dropped.
            updateCurrentInstruction(pSignal.mInstructionIndex);
        }
    }

    @SignalHandler(signal = VMEMapRequestSignal.class)
    public class MapRequestHandler extends VgAfSignalHandler<VMEMapRequestSignal>
    {
        @Override
        public void handleSignal(final VMEMapRequestSignal pSignal)
        {
            // Only the navigation and route are cleared; the instruction index and readiness flags
            // keep their values until the next route request or computation.
            setNavigation(VgINavigationRefPtr.getNull());
            mVgRoute.set(null);
        }
    }

    @SignalHandler(signal = VMERouteRequestSignal.class)
    public class RouteRequestHandler extends VgAfSignalHandler<VMERouteRequestSignal>
    {
        @Override
        public void handleSignal(final VMERouteRequestSignal pSignal)
        {
            mRouteRequest = pSignal.mRouteRequest;
            // Points this component's own holder at the signal's route, rather than keeping the
            // signal's holder.
            mVgRoute.set(pSignal.mVgRoute.get());

            // Reset before computing, so the readiness handler will select instruction 0 and the
            // first instruction signal gets the overview camera.
            mCurrentInstructionIndex = kInvalidInstructionIndex;

            computeNavigation();
        }
    }

    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal>
    {
        @Override
        public void handleSignal(final VMEMapLoadedSignal pSignal)
        {
            // Must arrive before any route request or location data, because both queue work on
            // mVgSurfaceView.
            mVgSurfaceView = pSignal.mVgSurfaceView;
            mVgRoutingModule = pSignal.mVgRoutingModule;
            mVgNavigationModule = pSignal.mVgNavigationModule;
        }
    }
    /**
     * Each new index reported by the navigation is turned into an instruction request signal, so
     * it goes through the same range check and same-index check as requested ones. Position
     * notifications are ignored.
     */
    private class InstructionListener extends VgINavigationListener
    {
        @Override
        public void notifyPositionUpdated(VgINavigationConstRefPtr pVgNavigation, VgPosition pPosition,
                                          double pTimestamp)
        {
        }

        @Override
        public void notifyNewInstruction(VgINavigationConstRefPtr pVgNavigation,
                                         long pNewInstructionIndex)
        {
            final VMEInstructionRequestSignal instructionRequestSignal =
                    new VMEInstructionRequestSignal(pNewInstructionIndex);
            mStateMachine.sendBroadcast(instructionRequestSignal);
        }
    }

    class NavigationCallback extends VgINavigationCallback
    {
        public NavigationCallback(){}

        @Override
        public synchronized boolean notifyNavigationComputed(VgNavigationRequestStatus pStatus,
                                                             VgINavigationRefPtr pVgNavigation)
        {
            // A failed computation leaves the previous navigation, flags and timer untouched.
            if (pStatus != VgNavigationRequestStatus.eSuccess) {
                return false;
            }

            setNavigation(pVgNavigation);

            // The flags are reset after the swap, so the gate waits for this route's instructions
            // and overlay and not for an earlier route's.
            mInstructionsGeneratedReceived = false;
            mNavigationOverlayGeneratedReceived = false;
            mNavigationReadyMinTimerReceived = false;

            // An earlier route's timer does not count for this one.
            mNavigationReadyMinTimer.removeCallbacksAndMessages(null);
            // Readiness takes at least 1500 ms after each successful computation, even when both
            // signals arrive sooner.
            mNavigationReadyMinTimer.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mNavigationReadyMinTimerReceived = true;
                    ifReadySendNavigationReadySignal();
                }
            }, 1500);

            // VMENavigationInstructionSource handles this signal, builds its list, and replies
            // with VMEInstructionsGeneratedSignal, which is one of the gate inputs.
            final VMENavigationSignal navigationSignal =
                    new VMENavigationSignal(mVgNavigation, 0, mRouteRequest);
            mStateMachine.sendBroadcast(navigationSignal);

            // The listener is attached after the broadcast, so instruction changes from position
            // updates start only after that.
            mVgNavigation.addListener(mInstructionListener);

            return false;
        }
    }
}
