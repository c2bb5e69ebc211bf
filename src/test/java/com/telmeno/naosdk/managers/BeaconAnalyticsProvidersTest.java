package com.telmeno.naosdk.managers;

import android.app.Application;
import android.content.Intent;

import com.daldalor.host.nao.NaoDevice;
import com.daldalor.telmeno.TelmeNoService;
import com.telmeno.ble.TimeDownReceiver;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.external.NAOBeaconProximityListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOErrorListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.TBEACONSTATE;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The proximity, analytics and beacon reporting providers as an SDK caller uses them, on a device hearing beacons. */
@RunWith(RobolectricTestRunner.class)
public class BeaconAnalyticsProvidersTest {

    private static final String LOBBY = "C0:FF:EE:00:00:01";
    private static final String OTHER = "C0:FF:EE:00:00:99";

    private final List<String> events = new CopyOnWriteArrayList<>();
    private final NAOSensorsListener sensors = new NAOSensorsListener() {
        @Override public void requiresCompassCalibration() { events.add("compass"); }
        @Override public void requiresWifiOn() { events.add("wifi"); }
        @Override public void requiresBLEOn() { events.add("ble"); }
        @Override public void requiresLocationOn() { events.add("location"); }
    };
    private final NAOErrorListener errors = (code, message) -> events.add(code + " " + message);
    private Application app;
    private NaoDevice device;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        device = new NaoDevice(app, TelmeNoService.class);
    }

    @After
    public void tearDown() {
        device.shutdown();
    }

    /** Synchronizes then starts, at once after construction, as the caller does; the sync outcome is an event. */
    private void start(INAOServiceProvider<?, ?> provider) {
        int before = events.size();
        provider.synchronizeData(new NAOSyncListener() {
            @Override
            public void onSynchronizationSuccess() {
                events.add("started " + provider.start());
            }

            @Override
            public void onSynchronizationFailure(NAOERRORCODE code, String message) {
                events.add("failed " + message);
            }
        });
        assertTrue(device.await(() -> events.size() > before));
    }

    private String upload(String kind) {
        assertTrue(device.await(() -> !device.uploads().isEmpty()));
        String path = device.uploads().keySet().iterator().next();
        assertTrue(path, path.startsWith("daldalor-hq/" + kind + "-"));
        return new String(device.uploads().get(path), StandardCharsets.UTF_8);
    }

    @Test
    public void proximityFollowsAZoneBeaconComingNearAndGoingAway() throws Exception {
        start(new ProximityServiceProvider(app, TelmeNoService.class, "daldalor-hq", new NAOBeaconProximityListener() {
            @Override
            public void onProximityChange(TBEACONSTATE state, String zone) {
                events.add(state + " " + zone);
            }

            @Override
            public void onBeaconRange(int range, String zone) {
            }

            @Override
            public void onError(NAOERRORCODE code, String message) {
                errors.onError(code, message);
            }
        }, sensors));
        assertTrue(device.await(device::bleScanned));
        device.hearBeacons(1300, LOBBY, null, -80);
        device.hearBeacons(1300, LOBBY, null, -60);
        device.hearBeacons(2500, OTHER, "other", -60);
        device.await(() -> events.size() == 4);

        assertEquals(Arrays.asList("started true", "FAR Lobby", "NEAR Lobby", "UNSEEN Lobby"), events);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().map(Intent::getComponent)  // HIGH power's wake-up alarm
                .anyMatch(c -> c != null && c.getClassName().equals(TimeDownReceiver.class.getName())));
    }

    @Test
    public void analyticsUploadsTheLocatedFixesWhenStopped() {
        AnalyticsServiceProvider analytics = new AnalyticsServiceProvider(app, TelmeNoService.class, "daldalor-hq", errors::onError, sensors);
        start(analytics);
        assertTrue(device.await(device::gpsListened));
        device.moveTo(48.8550, 2.3500, 5);
        device.moveTo(48.8562, 2.3514, 4);
        device.settle();  // the fixes reach the engine
        analytics.stop();

        String[] lines = upload("analytics").split("\n");
        assertEquals("time,latitude,longitude,altitude,accuracy,inSite", lines[0]);
        assertTrue(lines[1], lines[1].endsWith(",48.855,2.35,35.0,5.0,false"));
        assertTrue(lines[2], lines[2].endsWith(",48.8562,2.3514,35.0,4.0,true"));
        assertEquals(3, lines.length);
    }

    @Test
    public void beaconReportingUploadsTheBeaconsHeardWhenStoppedTheLastBleClient() throws Exception {
        ProximityServiceProvider proximity = new ProximityServiceProvider(app, TelmeNoService.class, "daldalor-hq",
                new NAOBeaconProximityListener() {
                    @Override public void onProximityChange(TBEACONSTATE state, String zone) { }
                    @Override public void onBeaconRange(int range, String zone) { }
                    @Override public void onError(NAOERRORCODE code, String message) { }
                }, sensors);
        BeaconReportingServiceProvider reporting = new BeaconReportingServiceProvider(app, TelmeNoService.class, "daldalor-hq", errors::onError, sensors);
        start(proximity);
        start(reporting);
        proximity.stop();  // BLE goes on for reporting
        assertTrue(device.await(device::bleScanned));
        device.hearBeacons(1500, LOBBY, null, -70, OTHER, "NAO-MR-1", -64);
        device.settle();  // the batches reach the engine
        reporting.stop();

        String[] lines = upload("beacons").split("\n");
        assertEquals("address,name,zone,heard,bestRssi,lastHeard", lines[0]);
        assertTrue(lines[1], lines[1].matches(LOBBY + ",,Lobby,\\d+,-70,\\d+"));
        assertTrue(lines[2], lines[2].matches(OTHER + ",NAO-MR-1,Meeting room,\\d+,-64,\\d+"));  // known by its id
        assertTrue(device.await(() -> !device.bleScanned()));
    }

    @Test
    public void aFailedUploadReachesTheClient() {
        AnalyticsServiceProvider analytics = new AnalyticsServiceProvider(app, TelmeNoService.class, "daldalor-hq", errors::onError, sensors);
        start(analytics);
        assertTrue(device.await(device::gpsListened));
        device.moveTo(48.8562, 2.3514, 4);
        device.settle();
        device.goOffline();
        analytics.stop();

        assertTrue(device.await(() -> events.size() == 2));
        assertTrue(events.get(1), events.get(1).matches("GENERIC_ERROR upload of analytics-\\d+\\.csv to .* failed"));
    }

    @Test
    public void anUnknownKeyFailsTheSynchronization() {
        start(new BeaconReportingServiceProvider(app, TelmeNoService.class, "unknown-site", errors::onError, sensors));
        assertEquals(Arrays.asList("failed synchronization of unknown-site failed (HTTP 404)"), events);
    }
}
