package com.renlevex.visiomoveessential.components;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.signals.VMECompassDataSignal;
import com.renlevex.visiomoveessential.signals.VMECompassRequestSignal;
import com.renlevex.visiomoveessential.signals.VMECompassStateSignal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This component is the source of the compass data: on request, it listens to the device's orientation
 * (rotation vector sensor) and sends the azimuth, pitch and roll in degrees, azimuth first.
 */
@Component
public class VMECompassDataSource extends VgAfComponent implements SensorEventListener {

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private boolean mIsEnabled = false;
    private final float[] mRotationMatrix = new float[9];
    private final float[] mOrientation = new float[3];

    public VMECompassDataSource(VgAfStateMachine stateMachine, JSONObject jsonObject)
            throws JSONException {
        super(stateMachine, jsonObject);
        mSensorManager = (SensorManager) mStateMachine.getContext().getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    private void setEnabled(boolean enable) {
        boolean enabled = enable && mSensor != null;
        if (enabled && !mIsEnabled) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
        } else if (!enabled && mIsEnabled) {
            mSensorManager.unregisterListener(this);
        }
        mIsEnabled = enabled;
        mStateMachine.sendBroadcast(new VMECompassStateSignal(mIsEnabled));
    }

    @Override
    public void dispose() {
        if (mIsEnabled) {
            mSensorManager.unregisterListener(this);
            mIsEnabled = false;
        }
        super.dispose();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
        SensorManager.getOrientation(mRotationMatrix, mOrientation);
        mStateMachine.sendBroadcast(new VMECompassDataSignal(new double[] {
                Math.toDegrees(mOrientation[0]), Math.toDegrees(mOrientation[1]), Math.toDegrees(mOrientation[2])}));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // The accuracy is not used.
    }

    @SignalHandler(signal = VMECompassRequestSignal.class)
    public class CompassRequestHandler extends VgAfSignalHandler<VMECompassRequestSignal> {
        @Override
        public void handleSignal(VMECompassRequestSignal signal) {
            setEnabled(signal.mEnable);
        }
    }
}
