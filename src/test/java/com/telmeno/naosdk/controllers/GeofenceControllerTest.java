package com.telmeno.naosdk.controllers;

import android.Manifest;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.PowerManager;

import com.daldalor.host.nao.NaoDevice;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOGeofencingHandle;
import com.telmeno.naosdk.api.external.NAOGeofencingListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.managers.NaoServiceManager;
import com.telmeno.naosdk.managers.SensorProxyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The OS wake-up geofences: registered once the site is synced or from a synced site, their transitions and the
 *  geofencing-only wake lock, the receiver of the location providers' changes. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceControllerTest {

    public static class NaoService extends NaoServiceManager {
    }

    private static final double[] STREET = {48.8550, 2.3500};
    private static final double[] HQ = {48.8563, 2.3518}; // in the site's wake-up circle

    private Application app;
    private NaoDevice device;
    private GeofenceController controller;
    private final List<String> statuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        device = new NaoDevice(app, NaoService.class);
        controller = new GeofenceController(app);
        controller.setWakeUpListener((status, message) -> statuses.add(status + " " + message));
    }

    @After
    public void tearDown() {
        device.shutdown();
    }

    /** Whether the SDK's wake lock is held. */
    private static boolean wakeLockHeld() {
        PowerManager.WakeLock wakeLock = ReflectionHelpers.getStaticField(NaoServiceManager.class, "wakeLock");
        return wakeLock != null && wakeLock.isHeld();
    }

    /** Synchronizes the site through the geofencing handle, as an app does before starting it. */
    private void synchronize() {
        NAOGeofencingHandle handle = new NAOGeofencingHandle(app, NaoService.class, "daldalor-hq", new NAOGeofencingListener() {
            @Override public void onFireNaoAlert(NaoAlert alert) { }
            @Override public void onError(NAOERRORCODE errorCode, String message) { }
        }, new NAOSensorsListener() {
            @Override public void requiresCompassCalibration() { }
            @Override public void requiresWifiOn() { }
            @Override public void requiresBLEOn() { }
            @Override public void requiresLocationOn() { }
        });
        boolean[] synced = {false};
        handle.synchronizeData(new NAOSyncListener() {
            @Override public void onSynchronizationSuccess() { synced[0] = true; }
            @Override public void onSynchronizationFailure(NAOERRORCODE errorCode, String message) { }
        });
        assertTrue(device.await(() -> synced[0]));
    }

    private void move(double[] place) {
        device.moveTo(place[0], place[1], 5);
    }

    @Test
    public void synchronizingTheSiteRegistersItsWakeUpGeofences() {
        assertFalse(controller.isRegistered());
        synchronize();
        assertTrue(device.await(controller::isRegistered));
    }

    @Test
    public void enteringAndLeavingAWakeUpGeofenceTakesAndReleasesTheWakeLock() {
        synchronize();
        move(HQ);
        assertTrue(device.await(() -> AndroidGeofencingService.isInsideOSGeofence() && wakeLockHeld()));
        move(STREET);
        assertTrue(device.await(() -> !AndroidGeofencingService.isInsideOSGeofence() && !wakeLockHeld()));
    }

    @Test
    public void geofencesRegisteredWhileInsideOneAreEnteredAtOnce() {
        move(HQ);
        synchronize();
        assertTrue(device.await(AndroidGeofencingService::isInsideOSGeofence));
        move(STREET);
        assertTrue(device.await(() -> !AndroidGeofencingService.isInsideOSGeofence()));
    }

    @Test
    public void locationOffReleasesTheWakeLockAndLocationOnRegistersTheGeofencesAgain() {
        synchronize();
        move(HQ);
        assertTrue(device.await(GeofenceControllerTest::wakeLockHeld));
        device.setLocationOn(false); // Play services drops the geofences
        assertTrue(device.await(() -> !wakeLockHeld()));
        device.setLocationOn(true);
        move(HQ);
        assertTrue(device.await(GeofenceControllerTest::wakeLockHeld));
    }

    @Test
    public void registeringFromTheConfigOfAKeyWithNoSyncedSiteIsAnError() {
        controller.registerFromConfig("no-such-site");
        assertEquals(Arrays.asList("REGISTER_ERROR No GPS geofences to add found, app.json might be missing"), statuses);
    }

    @Test
    public void registeringNeedsFineLocationAndUnregisteringRemovesTheGeofences() {
        synchronize();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.registerFromConfig("daldalor-hq");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.unregisterFromConfig("daldalor-hq");
        assertTrue(device.await(() -> !controller.isRegistered()));
        assertEquals(Arrays.asList("REGISTER_ERROR Geofencing registration needs ACCESS_FINE_LOCATION permission ",
                "UNREGISTERED Geofences removed"), statuses);
    }

    private static void transition(String event) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidGeofencingService.class).putExtra("event", event);
        Robolectric.buildService(AndroidGeofencingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void theGeofencingOnlyWakeLockIsTakenOnlyInsideAnOsGeofence() {
        SensorProxyManager sensors = new SensorProxyManager(new ContextWrapper(app));
        transition("exit");
        sensors.requestWakelock(true);
        assertFalse(wakeLockHeld());
        transition("enter");
        sensors.releaseWakelock(true);
        assertTrue(wakeLockHeld());
        sensors.releaseWakelock(false);
        assertFalse(wakeLockHeld());
    }
}
