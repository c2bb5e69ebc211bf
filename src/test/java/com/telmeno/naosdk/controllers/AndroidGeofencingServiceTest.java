package com.telmeno.naosdk.controllers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.PowerManager;

import com.telmeno.naosdk.managers.SensorProxyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** The geofencing-only wake lock the engine asks for is held only inside an OS geofence. */
@RunWith(RobolectricTestRunner.class)
public class AndroidGeofencingServiceTest {

    private static void transition(String event) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidGeofencingService.class).putExtra("event", event);
        Robolectric.buildService(AndroidGeofencingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void geofenceOnlyWakeLockFollowsTheOsGeofence() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.WAKE_LOCK);
        SensorProxyManager sensors = new SensorProxyManager(new ContextWrapper(application));

        transition("exit");
        sensors.requestWakelock(true);
        assertTrue(ShadowPowerManager.getLatestWakeLock() == null || !ShadowPowerManager.getLatestWakeLock().isHeld());

        transition("enter");
        sensors.requestWakelock(true);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        sensors.releaseWakelock(true);
        assertTrue(wakeLock.isHeld());
        transition("exit");
        sensors.releaseWakelock(true);
        assertFalse(wakeLock.isHeld());
    }
}
