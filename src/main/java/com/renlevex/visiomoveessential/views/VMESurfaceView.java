package com.renlevex.visiomoveessential.views;

import android.content.Context;
import android.util.AttributeSet;

import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.signals.VMEFrameDrawnSignal;
import com.renlevex.visiomoveessential.signals.VMESurfaceChangedSignal;

import javax.microedition.khronos.opengles.GL10;

/**
 * The surface view drawing the map. It tells the state machine when the surface size is known
 * ({@link VMESurfaceChangedSignal}) and when a frame has been drawn ({@link VMEFrameDrawnSignal}).
 */
public class VMESurfaceView extends VgSurfaceView {
    private VgAfStateMachine mStateMachine;

    public VMESurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param stateMachine the state machine receiving the surface signals
     */
    public void setStateMachine(VgAfStateMachine stateMachine) {
        mStateMachine = stateMachine;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        if (mStateMachine != null) {
            mStateMachine.sendBroadcast(new VMESurfaceChangedSignal());
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        if (mStateMachine != null) {
            mStateMachine.sendBroadcast(new VMEFrameDrawnSignal());
        }
    }
}
