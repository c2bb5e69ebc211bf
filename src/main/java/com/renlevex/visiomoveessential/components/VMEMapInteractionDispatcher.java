package com.renlevex.visiomoveessential.components;

import android.view.MotionEvent;
import android.view.View;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.signals.VMEMapInteractionSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This component tells the rest of the application when the user touches the map (to move, zoom or rotate it),
 * so that they can react to it: e.g. the location tracker stops following the user's location.
 * The touch itself is left to the map's surface view.
 */
@Component
public class VMEMapInteractionDispatcher extends VgAfComponent {

    private VMESurfaceView mSurfaceView;

    public VMEMapInteractionDispatcher(VgAfStateMachine stateMachine, JSONObject attributes)
            throws JSONException {
        super(stateMachine, attributes);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (mSurfaceView != null) {
            mSurfaceView.setOnTouchListener(null);
            mSurfaceView = null;
        }
    }

    /**
     * Signal receiver that is notified when the map has been loaded.
     */
    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {
        @Override
        public void handleSignal(final VMEMapLoadedSignal mapLoadedSignal) {
            mSurfaceView = mapLoadedSignal.mVgSurfaceView;
            mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                        mStateMachine.sendBroadcast(new VMEMapInteractionSignal());
                    }
                    return false;
                }
            });
        }
    }
}
