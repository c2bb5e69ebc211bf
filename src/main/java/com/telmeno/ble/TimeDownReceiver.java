/*
 * Ends a VERY_LOW time down when the wakeup alarm set by BleScanSensor.setWakeupAlarm fires. It
 * clears the time-down flag so the pending delayed runnable skips, then opens a time-up window and
 * restarts the scan. Below Android 4.3 it does nothing.
 */
package com.telmeno.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.managers.NaoServiceManager;

public class TimeDownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.alwaysWarn(getClass().getName(),"TimeDownBroadcastReceiver::onReceive ... "+ context.getApplicationContext());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }

        BleScanSensor bleScanSensor = (BleScanSensor) NaoServiceManager.getService().getNaoContext()
                .getSensorsManager().getBleSensor();

        if (bleScanSensor != null) {

            bleScanSensor.setTimeDownActive(false);
            bleScanSensor.beginTimeUp();
            bleScanSensor.restartScan();
        }
    }
}
