/*
 * Wraps the device's default magnetometer as a sensor worker. Starting and stopping only register
 * or unregister it with the MemsSensor listener passed in, while a looper thread is started so the
 * inherited looper fields get set. sensorState uses -1 without a context, 1 when stopped and 2
 * when registered.
 */
package com.telmeno.ble;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.telmeno.helpers.Log;
import com.telmeno.models.SensorWorker;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;

public class MemsMagnetoSensor extends SensorWorker {

    private MemsSensor magnetoListener;
    private Sensor magnetometer;

    public MemsMagnetoSensor(ContextWrapper context, MemsSensor magnetoListener) {
        this.magnetoListener = magnetoListener;

        // Without a context no lookup happens and magnetometer stays null. getDefaultSensor also
        // returns null on devices that lack a magnetometer.
        if (context != null) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        thread = new Thread(this);
        thread.setName("MS_Magneto_Thread");
        thread.start();
        awaitLooper();

        if (context == null) {
            sensorState = -1;
        } else {
            this.context = context;
            sensorState = 1;
        }
    }

    @Override
    public void stopSensor() {
        if (magnetoListener != null) {
            magnetoListener.unregisterSensor(magnetometer);
        }

        sensorState = 1;
        mode = 1;
    }

    public boolean isSensorAvailable() {
        boolean ret = false;
        if (context != null && context.getSystemService(Context.SENSOR_SERVICE) != null) {
            ret = true;
        }
        return ret;
    }

    /**
     * Returns true even when there is no listener; in that case nothing is registered and the
     * state is unchanged.
     */
    @Override
    public boolean startSensor() {
        if (magnetoListener != null) {

            magnetoListener.registerSensor(magnetometer);
            sensorState = 2;
            mode = 0;
        }

        return true;
    }

    @Override
    protected void finalize() {

        this.stopSensor();
    }

    /**
     * Checks only that the sensor service exists, not that a magnetometer was found.
     */
    @Override
    public boolean isActive() {

        return isSensorAvailable();
    }

    @Override
    public boolean isRunning() {
        return (sensorState == 2);
    }

    @Override
    public void reset() {
        // Acts only while registered, restarting through onStateChanged with the same codes that
        // stop and start use.
        if ((sensorState != 2) || (mode != 0)) {
            return;
        } else {
            onStateChanged(1, 0);
            onStateChanged(0, 0);
        }
    }

    @Override
    public void run() {

        Looper.prepare();
        this.looper = Looper.myLooper();

        // mode 1 marks the worker as idle until startSensor sets it to 0.
        mode = 1;
        looperReady.countDown();

        Looper.loop();
    }

    @Override
    public void setPowerMode(TSENSORPOWERMODE powerMode) {
    }

    @Override
    public void start() {
        Log.alwaysWarn(getClass().getName(),"Starting Mems Magneto sensors from native .....");
        onStateChanged(0, 0);
    }

    @Override
    public void stop() {
        Log.alwaysWarn(getClass().getName(),"Stoping Mems Magneto sensors from native .....");
        onStateChanged(1, 0);
    }
}
