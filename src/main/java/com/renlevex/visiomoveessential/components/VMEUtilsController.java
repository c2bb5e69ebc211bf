/*
 * Builds a position-utilities object from the map's surface view and the venue layout, which
 * arrive through two separate signals, then broadcasts it. Each handler stores its value in a
 * shared field and calls one readiness check, so the signals may arrive in either order and the
 * second one triggers creation.
 */
package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPositionUtilsReadySignal;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Component which is responsible for creating VMEPositionUtils
 * <p/>
 * Listen to {@link VMEMapLoadedSignal} and {@link VMEParametersLoadedSignal}
 * to get the surface view and the venue layout and then creates a {@link VMEPositionUtils}
 * Publishes a {@link VMEPositionUtilsReadySignal}.
 */
@Component
public class VMEUtilsController extends VgAfComponent {
    private VMEPositionUtils mPositionUtils;
    private VMEVenueLayout mVenueLayout;
    private VMESurfaceView mVgSurfaceView;

    public VMEUtilsController(VgAfStateMachine stateMachine, JSONObject params) throws JSONException {
        super(stateMachine, params);
    }

    private void ifReadyCreateAndPostPositionUtils(){
        // Until both handlers have run, nothing is built or sent.
        if ((mVgSurfaceView == null) || (mVenueLayout == null))
            return;
        // Neither field is ever cleared, so any later repeat of either signal builds a fresh
        // instance, replaces mPositionUtils and broadcasts again.
        mPositionUtils = new VMEPositionUtils(mVgSurfaceView, mVenueLayout);
        VMEPositionUtilsReadySignal vmePositionUtilsReadySignal = new VMEPositionUtilsReadySignal(mPositionUtils);
        // The signal goes out through the state machine held by the base component, which reaches
        // any listener for the ready signal.
        mStateMachine.sendBroadcast(vmePositionUtilsReadySignal);
    }

    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {
        @Override
        public void handleSignal(VMEMapLoadedSignal signal) {
            mVgSurfaceView = signal.mVgSurfaceView;
            ifReadyCreateAndPostPositionUtils();
        }
    }

    @SignalHandler(signal = VMEParametersLoadedSignal.class)
    public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal> {
        @Override
        public void handleSignal(VMEParametersLoadedSignal signal) {
            mVenueLayout = signal.mVenueLayout;
            ifReadyCreateAndPostPositionUtils();
        }
    }
}
