/*
 * Runs a Bluetooth LE sensor as a state machine driven from its own looper thread. Public calls
 * such as startSensor, stopSensor, reset and stopLooper only post message codes to sensorHandler,
 * and the looper thread turns them into startBleSensor, stopBleSensor, resetScan or quitLooper.
 * Subclasses supply startScanning, stopScanning and setDeviceFilters, and feed each advertisement
 * to addMeasurement, which fills the shared measurementBuffer only while sensorState is 2
 * (scanning). flushMeasurements hands the buffered batch to the optional dataSink and the
 * observer, then empties it. sensorState uses -1 for unavailable or a failed start, 0 before setup
 * and after finalize, 1 for ready or stopped, and 2 for scanning.
 */
package com.telmeno.ble;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.ServiceFactory;
import com.telmeno.models.BatchListener;
import com.telmeno.models.BleBatch;
import com.telmeno.models.BleScanResult;
import com.telmeno.models.SensorWorker;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.api.UuidMap;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AbstractBleSensor extends SensorWorker {

    /**
     * Scan power setting. resetScan treats VERY_LOW differently: it skips the Android N stop and
     * start and only re-checks the hardware.
     */
    public enum PowerLevel {
        VERY_LOW, LOW, HIGH
    }

    /**
     * Runs on the looper created in run(), so every state change requested through a message
     * happens on that one thread. It holds the sensor only weakly, so once the sensor has been
     * collected, messages are dropped instead of keeping it alive.
     */
    protected static class SensorHandler extends Handler {

        protected WeakReference<AbstractBleSensor> sensorRef;

        public SensorHandler(AbstractBleSensor abstractBleSensor) {
            sensorRef = new WeakReference<AbstractBleSensor>(abstractBleSensor);

        }

        @Override
        public void handleMessage(Message msg) {
            // Null when the sensor has been garbage collected; the message is then ignored.
            final AbstractBleSensor abstractBleSensor = sensorRef.get();
            if (null == msg || abstractBleSensor == null) {
                return;
            }
            switch (msg.what) {
                case 2: // start scan
                    abstractBleSensor.startBleSensor();
                    break;
                case 3: // stop scan
                    abstractBleSensor.stopBleSensor();
                    break;
                case 1: // flush the buffered results
                    // The count check and the flush run under the same buffer lock, so results
                    // added by the scan thread cannot slip in between, and an empty buffer is
                    // never flushed.
                    synchronized (abstractBleSensor.measurementBuffer) {
                        if (abstractBleSensor.measurementBuffer.getResultCount() > 0) {
                            abstractBleSensor.flushMeasurements();
                        }
                    }
                    break;
                case 4: // reset scan
                    abstractBleSensor.resetScan();
                    break;
                // Codes 5 and 6 only run the permission checks; their boolean results are not
                // kept.
                case 5:
                    abstractBleSensor.hasBluetoothPermission();
                    break;
                case 6:
                    abstractBleSensor.hasLocationPermission();
                    break;
                // Sent by stopLooper and queued behind earlier messages, so those are handled
                // before the looper quits.
                case 7: // quit looper
                    abstractBleSensor.quitLooper();
                    break;
                default:
                    Log.alwaysError(getClass().getName(), "Unexpected message!");
                    break;
            }
        }

    }

    /**
     * Created on the looper thread in run() and null until then. While it is null, startSensor
     * returns false, and stopLooper and reset do nothing.
     */
    protected SensorHandler sensorHandler;
    protected BluetoothAdapter bluetoothAdapter;
    /**
     * A snapshot of isEnabled, taken once in initBluetoothAdapter and not refreshed later.
     */
    protected boolean bluetoothEnabled = false;
    protected UuidMap uuidMap;
    /**
     * Shared between the scan-result thread (addMeasurement) and the looper thread (flush), and
     * also used as the lock for both.
     */
    protected final BleBatch measurementBuffer;
    /**
     * Wall-clock milliseconds of the newest result in the last flush; isMeasurementStale measures
     * from this value.
     */
    protected long lastMeasurementTime;
    /**
     * elapsedRealtime of the last stop/start reset done by resetScan; 0 until the first one.
     */
    protected long lastResetTime = 0;
    /**
     * Minimum gap, in ms, between two stop/start resets on Android N and later.
     */
    protected long resetIntervalMs = 6000;
    /**
     * Delay in ms that subclasses wait before restarting a scan.
     */
    protected long restartDelayMs = 1100;
    /**
     * A new result more than this many ms after lastMeasurementTime counts as stale and triggers a
     * flush.
     */
    protected double staleThresholdMs = 1100;
    protected PowerLevel powerLevel = PowerLevel.HIGH;
    /**
     * Optional receiver of each flushed batch; when it is null, only the observer is notified.
     */
    protected BatchListener dataSink;
    protected boolean autoRestart = true;
    /**
     * A separate thread for processing scan results, so buffering does not run on the looper that
     * handles start, stop and flush messages.
     */
    protected HandlerThread scanThread;
    protected Handler resultHandler;

    protected PendingIntent wakeupIntent;

    /**
     * The looper thread is started and awaited first; run() assigns sensorHandler before it counts
     * down looperReady. sensorState ends at 1 with a context or -1 without one.
     * initBluetoothAdapter then looks up the adapter; any failure there is caught and leaves
     * bluetoothAdapter null.
     */
    public AbstractBleSensor(ContextWrapper context, ISensorObserver observer) {
        this.observer = observer;

        // Looper thread receiving the sensor messages
        thread = new Thread(this);
        thread.setName("BL_Thread");
        thread.start();
        awaitLooper();

        // Thread on which scan results are processed
        scanThread = new HandlerThread("Scan result thread");
        scanThread.start();
        resultHandler = new Handler(scanThread.getLooper());

        sensorState = 0;
        if (context == null) {
            sensorState = -1;
        } else {
            this.context = context;
            sensorState = 1;
        }

        initBluetoothAdapter();

        measurementBuffer = new BleBatch();
    }

    public void setDataSink(BatchListener listener) {
        dataSink = listener;
    }

    public void setUuidMap(UuidMap uuidMap) {
        this.uuidMap = uuidMap;
    }

    /**
     * Called from the scan-result thread. Results that arrive while sensorState is not 2 (stopped,
     * not yet started or failed) are dropped.
     */
    protected void addMeasurement(String address, int rssi, long timestamp, byte[] scanRecord) {
        synchronized (measurementBuffer) {
            if (sensorState == 2) {
                BleScanResult bleResult = new BleScanResult(timestamp, address, scanRecord, rssi);
                measurementBuffer.addResult(bleResult);
            }
        }
    }

    public abstract void setDeviceFilters(List<String> devices);

    public void setAutoRestart(boolean autoRestart) {
        this.autoRestart = autoRestart;
    }

    /**
     * Only queues code 2, and never queues it twice. The start itself, and whether it succeeds,
     * happen later on the looper thread, so true means the request is queued or already pending,
     * not that scanning began.
     */
    @Override
    public synchronized boolean startSensor() {
        if (sensorHandler != null) {
            if (!sensorHandler.hasMessages(2)) {
                sensorHandler.sendEmptyMessage(2);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queues code 3 unless one is already pending, then polls sensorState every 20 ms, up to 10
     * times (about 200 ms), waiting for the looper thread to leave state 2. It returns after that
     * time even if scanning has not stopped, and an interrupt ends the wait silently. Holding the
     * object lock keeps startSensor blocked while it waits.
     */
    @Override
    public void stopSensor() {
        synchronized (this) {
            if (sensorHandler != null && !sensorHandler.hasMessages(3)) {
                sensorHandler.sendEmptyMessage(3);
            }
            // Give the sensor thread a short time to stop the scan
            try {
                for (int waits = 0; waits < 10 && sensorState == 2; waits++) {
                    Thread.sleep(20);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Example with staleThresholdMs at 1100: with lastMeasurementTime 10000, a newMeasTime of
     * 11200 gives 1200 > 1100, so true. A newMeasTime of 11100 gives exactly 1100, so false.
     */
    protected boolean isMeasurementStale(long newMeasTime) {
        return (newMeasTime - lastMeasurementTime > staleThresholdMs);
    }

    /**
     * Needs the Bluetooth system service, the BLE hardware feature and an enabled default adapter,
     * and returns false if any of these is missing. Unlike isBleSupported, it also requires
     * Bluetooth to be switched on.
     */
    public static boolean isBluetoothAvailable(ContextWrapper context) {
        // Use this check to determine whether BLE is supported on the device. Then
        // you can selectively disable BLE-related features.
        boolean sys_available = context.getSystemService(Context.BLUETOOTH_SERVICE) != null;
        boolean hw_available = context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        // Ensures Bluetooth is available on the device and it is enabled.
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean enabled = defaultAdapter != null && defaultAdapter.isEnabled();

        return sys_available && hw_available && enabled;
    }

    /**
     * Quitting is posted as code 7 rather than done here, so it happens on the looper thread after
     * the messages already queued.
     */
    @Override
    public void stopLooper() {

        if (sensorHandler != null) {
            if (!sensorHandler.hasMessages(7)) {
                sensorHandler.sendEmptyMessage(7);
            }
        }

    }

    /**
     * Stops both the message looper and the scan-result thread. After this, work posted to
     * sensorHandler or resultHandler is no longer processed.
     */
    public void quitLooper() {
        if (looper != null) {
            Log.alwaysWarn(getClass().getName(),"BLE Sensor Looper quit");
            looper.quit();
        }
        scanThread.quit();
    }

    /**
     * Checks only capability (context, Bluetooth service, BLE feature), not whether Bluetooth is
     * on.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean isBleSupported() {
        boolean ret = false;
        if ((context != null) && (context.getSystemService(Context.BLUETOOTH_SERVICE) != null)
                && (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))) {
            ret = true;
        }
        return ret;
    }

    /**
     * Runs on the looper thread for code 3. Pending flush, reset and stop messages are removed
     * first, so none of them runs after the scan has stopped. Only a scanning sensor (state 2) is
     * stopped and moved to state 1 with mode 1; any other state is logged and left unchanged.
     */
    public void stopBleSensor() {

        if (sensorHandler != null) {
            sensorHandler.removeMessages(1);
            sensorHandler.removeMessages(4);
            sensorHandler.removeMessages(3);
        }

        if (sensorState == 2) {

            stopScanning();

            if (state == 1) {
                hasBluetoothPermission();
            }

            mode = 1;
            sensorState = 1;
        } else {
            Log.alwaysWarn(getClass().getName(),"Cannot stop BLE sensor: previous state = " + sensorState);
            if (state == 1) {
                hasBluetoothPermission();
            }
        }
    }

    protected abstract boolean startScanning();

    protected abstract void stopScanning();

    /**
     * Runs on the looper thread for code 2. Starting while already in state 2 returns true without
     * a second scan. Otherwise the state is forced to 1, so a -1 left by an earlier failed start
     * does not block a retry. startScanning then decides the outcome: success gives state 2 and
     * mode 0, failure gives -1 and false. An adapter that is not on is only logged, not treated as
     * an error.
     */
    public boolean startBleSensor() {

        // When running is set, the location permission is checked first, with up to three tries.
        if (running) {
            startHardware();
        }

        if (sensorState == 2) {

            return true;

        } else {
            // Be sure that there is no previous state
            sensorState = 1;

            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) // 12
                {
                    Log.alwaysWarn(getClass().getName(), "BLE hardware: " + bluetoothAdapter.getState());
                }
            }

            if (sensorState == 1) {

                if (startScanning()) {

                    sensorState = 2;
                    mode = 0;
                    return true;

                } else {

                    sensorState = -1;
                    Log.alwaysWarn(getClass().getName(),"Cannot start BLE sensor: not available = " + sensorState);
                    return false;
                }

            } else {
                Log.alwaysWarn(getClass().getName(),"Cannot start BLE sensor: previous state = " + sensorState);
                return false;
            }
        }
    }

    /**
     * Passes the same buffer object to dataSink and then empties it, so a listener must copy
     * whatever it keeps during onBatch. The observer gets a serialized copy from toBytes.
     * lastMeasurementTime is read before the reset, so the next stale check measures from the
     * newest flushed result. Nothing is sent unless sensorState is 2.
     */
    protected void flushMeasurements() {

        synchronized (measurementBuffer) {

            if (sensorState == 2) {

                if (dataSink != null) {

                    dataSink.onBatch(measurementBuffer);
                }

                if (observer != null) {

                    Log.restricted(getClass().getName(),"*************** bleMeas : " + measurementBuffer.getResultCount());
                    observer.notifyOfNewData(TSENSORTYPE.BLE, measurementBuffer.toBytes());
                }

                lastMeasurementTime = measurementBuffer.getLastTimestamp();

                measurementBuffer.reset();
            }
        }
    }

    /**
     * Runs on the looper thread for code 4 and acts only while scanning with mode 0. On Android N
     * and later, except in VERY_LOW, it stops and restarts the scan at most once per
     * resetIntervalMs. For example, with the last reset at elapsed 100000 ms, a request at 104000
     * is dropped (4000 < 6000) and one at 106500 goes through. Otherwise the scan is not
     * restarted; the hardware check is retried only when running is set and the adapter is off.
     */
    public void resetScan() {
        if ((sensorState != 2) || (mode != 0)) {
            return;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && powerLevel != PowerLevel.VERY_LOW) {
                // Filter out the resets too frequently which cause Android N to lock BLE scan capability
                if (SystemClock.elapsedRealtime() - lastResetTime < resetIntervalMs) {
                    Log.alwaysWarn(getClass().getSimpleName(),  "Reset BLE ignored to prevent reset scan too frequently on Android N ");
                    return;
                } else {
                    stopBleSensor();
                    startBleSensor();
                    // Stamped after the restart, so the interval counts from when the new scan
                    // started.
                    lastResetTime = SystemClock.elapsedRealtime();
                }
            } else {
                if (running) {
                    if ((bluetoothAdapter != null) && (!bluetoothAdapter.isEnabled())) {
                        startHardware();
                    }
                }
            }
        }
    }

    /**
     * Return true if BLE is supported and bluetooth is enabled
     */
    @Override
    public boolean isActive() {
        // On Android M and later, disabled location providers make the sensor inactive before
        // Bluetooth is even checked.
        if ((context != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            if (!LocationSensor.areProvidersEnabled(context)) {
                return false;
            }
        }

        if (isBleSupported()) {
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Run the looper that handles the sensor messages
     */
    @Override
    public void run() {
        // Runs on BL_Thread. sensorHandler is created here, bound to this looper, before
        // looperReady is counted down, so any waiter finds a usable handler. mode stays -1 until a
        // start succeeds.
        Looper.prepare();
        this.looper = Looper.myLooper();
        Log.restricted(getClass().getName(),"BLE Looper.prepare() ");
        sensorHandler = new SensorHandler(this);
        mode = -1;
        looperReady.countDown();
        Looper.loop(); // Won't return
    }

    /**
     * Request a scan reset on the sensor thread
     */
    @Override
    public void reset() {

        Log.alwaysWarn(getClass().getName(),"Reset Ble sensors from native .....");

        // Any queued reset is removed first, so at most one reset is pending however often this is
        // called.
        if (sensorHandler != null) {
            sensorHandler.removeMessages(4);
            sensorHandler.sendEmptyMessage(4);
        }
    }

    /**
     * Marks the sensor as not set up and drops its context reference.
     */
    @Override
    protected void finalize() {
        sensorState = 0;
        context = null;
    }

    private boolean hasBluetoothPermission() {

        return ServiceFactory.checkBluetoothPermission(context);
    }

    private boolean hasLocationPermission() {
        return ServiceFactory.checkLocationPermission(context);
    }

    /**
     * From Android 4.3 the adapter comes from BluetoothManager; before that it comes from the
     * default adapter. Any exception, such as a missing context, is caught and logged, leaving
     * bluetoothAdapter null; later code checks for that.
     */
    private void initBluetoothAdapter() {
        try {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bluetoothAdapter = bluetoothManager.getAdapter();
            } else {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }

            if (bluetoothAdapter != null) {
                bluetoothEnabled = bluetoothAdapter.isEnabled();
            }
        } catch (Exception e) {
            Log.alwaysWarn(getClass().getName(), "Cannot get bluetoothManager !");
        }
    }

    // Retry the location permission check up to three times
    private void startHardware() {
        // Blocks the calling thread: each failed check sleeps 100 ms, so three failures cost about
        // 300 ms. The result is not returned, and callers carry on either way.
        int ntries = 0;
        boolean successToLaunch = false;
        while (!successToLaunch && (ntries < 3)) {
            successToLaunch = hasLocationPermission();
            if (!successToLaunch) {
                Log.alwaysWarn(getClass().getName(),"startSensor(): didnt suceed in start hardware, new try...");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            ntries++;
        }
    }
}
