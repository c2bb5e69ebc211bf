/*
 * Scans for BLE advertisements, using the adapter's startLeScan callback before Android 5.0 and
 * BluetoothLeScanner with a ScanCallback from 5.0 on. Both callbacks hand each result to the
 * scan-result thread, which buffers it through addMeasurement and, once a result is stale, posts a
 * flush message to the sensor looper. In VERY_LOW power mode the scan is duty-cycled using the
 * uuidMap options timeDown and timeUp, given in seconds. startLeScanner skips scanning during a
 * time down, and beginTimeDown and beginTimeUp chain delayed runnables on the sensor looper. A
 * wakeup alarm delivered to TimeDownReceiver can also end a time down. Before Android N, the scan
 * is also restarted every restartDelayMs while autoRestart is set.
 */
package com.telmeno.ble;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.RequiresApi;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;

import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = 18)
public class BleScanSensor extends AbstractBleSensor implements BluetoothAdapter.LeScanCallback {


    /**
     * Created once and reused, so stopScan receives the same callback instance that startScan
     * registered.
     */
    private ScanCallback scanCallback;
    /**
     * Set on the scan-result thread and read on the callback thread only to log the first result;
     * stopScanning clears it.
     */
    boolean firstResultReceived = false;
    private int
            scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;

    /**
     * Address filters passed to every startScan call; setDeviceFilters rebuilds them.
     */
    final List<ScanFilter> scanFilters = new ArrayList<ScanFilter>();

    // Power state flags used in the time down / time up cycle
    private boolean timeDownActive = false;
    /**
     * While timeDownActive is set, startLeScanner in VERY_LOW reports success without scanning.
     * While only timeUpActive is set, it scans normally.
     */
    private boolean timeUpActive = false;


    public BleScanSensor(ContextWrapper context, ISensorObserver observer) {
        super(context, observer);
    }

    /**
     * Returns 0 when there is no uuidMap, no options or no timeUp entry. Otherwise the entry is
     * parsed as whole seconds: for example, "30" gives 30, which beginTimeUp turns into 30000 ms.
     * Text that is not a number makes Long.valueOf throw NumberFormatException.
     */
    private long readTimeUp() {
        long timeUpTime = 0;
        if (uuidMap == null || uuidMap.getOptions().isEmpty()) {
            timeUpTime = 0;
        } else {
            String timeUpTimes = uuidMap.getOptions().get("timeUp");
            if (timeUpTimes != null) {
                timeUpTime = Long.valueOf(timeUpTimes);
            }
        }

        return timeUpTime;
    }

    /**
     * Follows the same rules as readTimeUp, for the timeDown entry. setPowerMode needs both values
     * above 0 to choose VERY_LOW.
     */
    private long readTimeDown() {
        long timeDownTime = 0;
        if (uuidMap == null || uuidMap.getOptions().isEmpty()) {
            timeDownTime = 0;
        } else {
            String timeDownTimes = uuidMap.getOptions().get("timeDown");
            if (timeDownTimes != null) {
                timeDownTime = Long.valueOf(timeDownTimes);
            }
        }

        return timeDownTime;
    }

    /**
     * Lazily builds the Lollipop callback. Results are not buffered on the thread that delivers
     * the callback; they are posted to resultHandler, which keeps addMeasurement on the
     * scan-result thread.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanCallback getScanCallback() {
        if (scanCallback == null) {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanFailed(int errorCode) {
                    Log.alwaysWarn(getClass().getName(),"BLE Scan : onScanFailed with code : " + errorCode);

                    // Only registration failures trigger a relaunch. launchScan makes up to three
                    // attempts and blocks this thread for 500 ms after each failed one.
                    if (errorCode == SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                        // Cannot register a callback to scan: launch the scan again
                        launchScan();
                    }
                }

                // The report delay is 0 in startLeScanner, so results arrive one at a time through
                // onScanResult; batches are only logged.
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    Log.alwaysWarn(getClass().getName(),"BLE Scan : onBatchScanResults ..........................");
                }

                @Override
                public void onScanResult(int callbackType, final ScanResult result) {
                    // firstResultReceived is set later, on the result thread, so this log can
                    // repeat for results that arrive before that runnable runs.
                    if (!firstResultReceived) {
                        Log.alwaysWarn(getClass().getName(),"BLE Scan : success, first measurement received from the sensor");
                    }
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            firstResultReceived = true;
                            String address = result.getDevice().getAddress();
                            long timeStamp = System.currentTimeMillis();
                            addMeasurement(address, result.getRssi(), timeStamp, result.getScanRecord().getBytes());
                            // Example with the 1100 ms threshold: if the last flush ended at 10000
                            // ms and this result is stamped 11500, a flush is queued. Removing any
                            // pending flush first keeps at most one in the queue.
                            if (isMeasurementStale(timeStamp) && sensorHandler != null) {
                                sensorHandler.removeMessages(1);
                                sensorHandler.sendEmptyMessage(1);
                            }
                        }
                    });

                }
            };
        }
        return scanCallback;
    }

    /**
     * Tries up to three times, sleeping 500 ms after each failed try, so a complete failure blocks
     * the caller for about 1.5 s. Before Lollipop, any scan left running with this callback is
     * stopped before starting again. Returns false when the adapter is null.
     */
    private boolean launchScan() {
        boolean retVal = false;

        if (bluetoothAdapter != null) {

            boolean scanStarted = false;
            int tryNumbers = 0;

            while (!scanStarted && tryNumbers < 3) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    this.bluetoothAdapter.stopLeScan(this);
                    scanStarted = this.bluetoothAdapter.startLeScan(this);
                } else {
                    // startLeScanner reports true whenever no exception occurs, including during a
                    // VERY_LOW time down or when the adapter is off, so this loop retries only
                    // after an exception.
                    scanStarted = startLeScanner();
                }

                if (!scanStarted) {

                    Log.alwaysWarn(getClass().getName() ,"BLE Sensor launchScan(): didnt suceed in start scan, new try...");
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                tryNumbers++;
            }

            if (scanStarted) {
                Log.alwaysWarn(getClass().getName(), "BLE Sensor launchScan(): scan launched !");
                retVal = true;
            } else {
                Log.alwaysWarn(getClass().getName(), "BLE Sensor launchScan(): failed to launch scan");
                retVal = false;
            }
        } else {
            Log.alwaysWarn(getClass().getName(), "BLE Sensor launchScan(): bluetooth is null !!");
        }

        return retVal;
    }

    // Return the wakeup pending intent, creating it on first use
    protected PendingIntent getWakeupIntent() {
        // Stays null while there is no context. The broadcast targets TimeDownReceiver with
        // request code 0 and FLAG_UPDATE_CURRENT, so repeated alarms reuse one PendingIntent, and
        // setting a new alarm replaces the previous one.
        if (wakeupIntent == null && context != null) {
            Intent intent = new Intent(context, TimeDownReceiver.class);
            wakeupIntent = PendingIntent.getBroadcast(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return  wakeupIntent;
    }

    /**
     * The list is cleared first, so before Lollipop it ends up empty. From Lollipop on, each
     * address becomes one ScanFilter. The filters are used only when startLeScanner next calls
     * startScan, so a running scan keeps its old filters until it is restarted. A null list throws
     * in the loop.
     */
    @Override
    public void setDeviceFilters(List<String> devices) {
        scanFilters.clear();

        if (this.scanFilters == null) {
            Log.alwaysWarn(getClass().getSimpleName(),"Scan filter not initialized: unable to set filer");
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.alwaysWarn(getClass().getSimpleName(),"cannot set scan filter before API 21");
            return;
        }
        for (String address : devices) {
            scanFilters.add(new ScanFilter.Builder().setDeviceAddress(address).build());
        }
    }

    /**
     * Called by startBleSensor on the sensor looper. Setting lastMeasurementTime to now makes the
     * first stale check measure from the scan start, so the first flush comes with the first
     * result that arrives more than staleThresholdMs after the start.
     */
    @Override
    protected synchronized boolean startScanning() {
        // Reset the state of buffer and timestamps
        measurementBuffer.reset();

        lastMeasurementTime = System.currentTimeMillis();

        if (bluetoothAdapter == null) {
            Log.alwaysWarn(getClass().getName(), "BLE Sensor BluetoothAdapter.getDefaultAdapter() is null");
            return false;
        }
        if (launchScan()) {

            return true;
        }

        return false;
    }

    /**
     * Callback for the pre-Lollipop startLeScan path; it follows the same buffering and flush
     * steps as onScanResult.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        resultHandler.post(new Runnable() {
            @Override
            public void run() {
                firstResultReceived = true;
                String address = device.getAddress();
                long timeStamp = System.currentTimeMillis();
                addMeasurement(address, rssi, timeStamp, scanRecord);
                if (isMeasurementStale(timeStamp) && sensorHandler != null) {
                    sensorHandler.removeMessages(1);
                    sensorHandler.sendEmptyMessage(1);
                }
            }
        });

    }

    /**
     * Synchronized with startLeScanner, so a stop and a start cannot interleave. stopScan is
     * called only when the adapter is on, a scanner exists and a callback was created.
     * IllegalArgumentException and IllegalStateException are logged and NullPointerException is
     * ignored, so restartScan can still go on to restart.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopBleScan() {

        synchronized (this) {
            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isEnabled()) {
                    if (bluetoothAdapter.getBluetoothLeScanner() != null) {
                        if (scanCallback != null) {
                            try {
                                Log.restricted(getClass().getName(),"BLE Sensor: stopScan (" + scanCallback + ")");
                                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                            } catch (IllegalArgumentException iae) {
                                Log.alwaysWarn(getClass().getName(),"BLE Sensor: can't stop scan ble (bluetooth.getBluetoothLeScanner().stopScan)");
                            } catch (NullPointerException npe) {
                                // Ignored: the bluetooth connection may have been lost
                            } catch (IllegalStateException ise) {
                                Log.alwaysWarn(getClass().getName(),"BLE Sensor: can't stop scan ble (bluetooth.getBluetoothLeScanner().stopScan)");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * After the platform scan stops, the buffer is emptied under its lock. Results gathered but
     * not yet flushed are discarded rather than sent after the next start.
     */
    @Override
    protected void stopScanning() {

        if (bluetoothAdapter != null) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                bluetoothAdapter.stopLeScan(this);

            } else {

                stopBleScan();
            }
        }

        firstResultReceived = false;

        synchronized (measurementBuffer) {
            measurementBuffer.reset();
        }
    }

    @Override
    public boolean isRunning() {
        return sensorState == 2;
    }

    // Restart the scan after the restart delay
    protected void scheduleScanRestart() {
        // The runnable runs on the sensor looper. Before Android N, startLeScanner schedules this
        // after each start that reaches its end while autoRestart is set, and restartScan calls
        // startLeScanner again. The result is a stop and restart about every 1100 ms for as long
        // as sensorState stays 2.
        new Handler(looper).postDelayed(new Runnable() {
            @Override
            public void run() {
                restartScan();
            }
        }, restartDelayMs);
    }

    /**
     * Does nothing before Lollipop. It always stops the current scan but starts a new one only
     * while sensorState is 2, so calls made after stopBleSensor leave scanning off.
     */
    public void restartScan() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                stopBleScan();
            } catch (Exception ex) {
                Log.alwaysWarn(getClass().getName(),"Internal Android exception scanning for beacons");
            }

            if (sensorState == 2) {
                startLeScanner();
            }
        }
    }

    /**
     * Clearing the flag makes a pending beginTimeDown runnable skip its work; TimeDownReceiver
     * does this before starting the time up itself.
     */
    public void setTimeDownActive(boolean active) {
        timeDownActive = active;
    }

    /**
     * Starts a pause of timeDown seconds on the sensor looper. With timeDown at 20, the runnable
     * fires after 20000 ms, opens a time-up window and restarts the scan. A timeDown of 0 posts
     * with no delay.
     */
    public void beginTimeDown() {

        long timeDownTime = readTimeDown();
        timeDownActive = true;
        new Handler(looper).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (timeDownActive) {
                    timeDownActive = false;
                    beginTimeUp();
                    restartScan();
                }
            }
        }, timeDownTime * 1000);
        // Second to millisecond conversion
    }

    /**
     * Opens a scan window of timeUp seconds. When it ends, only Android N and later restart the
     * scan here. restartScan then reaches startLeScanner with both flags clear, which begins the
     * next time down instead of scanning, closing the VERY_LOW cycle. Before N, the scheduled
     * restarts reach the same path.
     */
    public void beginTimeUp() {
        long timeUpTime = readTimeUp();
        timeUpActive = true;
        new Handler(looper).postDelayed(new Runnable() {
            @Override
            public void run() {
                timeUpActive = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    restartScan();
                }
            }
        }, timeUpTime * 1000);
        // Second to millisecond conversion
    }

    // Start a scan with the BluetoothLeScanner
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private synchronized boolean startLeScanner() {

        // In VERY_LOW, a time down returns true without scanning, a time-up window falls through
        // to a normal scan, and with neither flag set a new time down begins. At other power
        // levels the flags are ignored.
        if (this.powerLevel == PowerLevel.VERY_LOW) {
            if (timeDownActive || timeUpActive) {
                // We are currently waiting
                if (timeDownActive) {
                    // Timed down, do not beginTimeUp here !
                    return true;
                }
            } else {
                // Neither timed down nor timed up yet: begin the time down
                beginTimeDown();
                return true;
            }
        }

        // Low latency and immediate reports; from Android M, also every matching advertisement
        // with aggressive matching.
        final ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
        settingsBuilder.setScanMode(scanMode);
        settingsBuilder.setReportDelay(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
        }

        final ScanCallback callback = getScanCallback();
        try {
            Log.restricted(getClass().getName(), "BLE Sensor: startScan (" + callback + ")");
            // With the adapter off or no scanner, no scan is started, yet the method still returns
            // true.
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
                if (scanner != null) {
                    scanner.startScan(scanFilters, settingsBuilder.build(), callback);
                }
            }
        } catch (Exception ex) {
            Log.alwaysWarn(getClass().getName(), "Enable to start Ble Sensor: " + ex.toString());
            return false;
        }

        // Before Android N, this continues the periodic restart chain through scheduleScanRestart.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && autoRestart) {
            scheduleScanRestart();
        }
        return true;
    }

    /**
     * Marks a time down and sets a wakeup alarm timeDown seconds from now on the elapsed-realtime
     * clock. When it fires, TimeDownReceiver clears the flag, begins the time up and restarts the
     * scan. AlarmManager.set may deliver the alarm later than requested on newer Android versions.
     */
    protected void setWakeupAlarm() {
        if (context != null) {
            timeDownActive = true;
            long timeDownMs = readTimeDown() * 1000;
            AlarmManager alarmmanager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmmanager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeDownMs, getWakeupIntent());
            Log.writeToLog(getClass().getName(),  "Set a wakeup alarm to go off " + timeDownMs + " : " + context.getApplicationContext());
        }

    }

    /**
     * HIGH returns to continuous scanning: it arms the wakeup alarm and restarts the scan at once.
     * LOW becomes VERY_LOW only when both timeDown and timeUp are above 0, and LOW otherwise;
     * other modes leave powerLevel unchanged. On Android N and later, entering VERY_LOW restarts
     * the scan so that startLeScanner applies the duty cycle.
     */
    @Override
    public void setPowerMode(TSENSORPOWERMODE powerMode) {
        Log.alwaysWarn(getClass().getName(),  "set Power Mode from native : " + powerMode);
        if (powerMode == TSENSORPOWERMODE.HIGH) {
            powerLevel = PowerLevel.HIGH;
            setWakeupAlarm();
            restartScan();
        } else if (powerMode == TSENSORPOWERMODE.LOW) {
            if (readTimeDown() > 0 && readTimeUp() > 0) {
                powerLevel = PowerLevel.VERY_LOW;
            } else {
                powerLevel = PowerLevel.LOW;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (powerLevel == PowerLevel.VERY_LOW) {
                restartScan();
            }
        }
    }

    @Override
    public void start() {
        Log.alwaysWarn(getClass().getName(),"Starting Ble sensors from native .....");
        onStateChanged(0, 0);
    }

    @Override
    public void stop() {
        Log.alwaysWarn(getClass().getName(),"Stoping ble sensors from native .....");
        onStateChanged(1, 0);
    }
}
