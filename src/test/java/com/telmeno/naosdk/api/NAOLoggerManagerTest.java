package com.telmeno.naosdk.api;

import android.app.Application;
import android.net.wifi.WifiManager;

import com.daldalor.host.nao.NaoDevice;
import com.daldalor.telmeno.TelmeNoService;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOGeofencingHandle;
import com.telmeno.naosdk.api.external.NAOGeofencingListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.managers.NaoServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The measurement logger as its callers use it, on the engine stand-in and a device feeding its sensors. */
@RunWith(RobolectricTestRunner.class)
public class NAOLoggerManagerTest {

    private static final String KEY = "daldalor-hq";

    private final List<String> events = new CopyOnWriteArrayList<>();
    private Application app;
    private NaoDevice device;
    private NAOLoggerManager logger;
    private File file;

    private final NAOSensorsListener sensors = new NAOSensorsListener() {
        @Override public void requiresCompassCalibration() { events.add("compass"); }
        @Override public void requiresWifiOn() { events.add("wifi on"); }
        @Override public void requiresBLEOn() { events.add("ble on"); }
        @Override public void requiresLocationOn() { events.add("location on"); }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        device = new NaoDevice(app, TelmeNoService.class);
        file = new File(app.getFilesDir(), "measurements.log");
        logger = new NAOLoggerManager(app, TelmeNoService.class, new NAOInternalListener() {
            @Override public void onBleBeaconsNumberChanged(int number) { events.add("ble " + number); }
            @Override public void onWifiAPsNumberChanged(int number) { events.add("wifi " + number); }
            @Override public void deviceHasLimitedAccuracy() { events.add("limited"); }
            @Override public void onBleListChanged(ArrayList<LoggerBeaconData> beacons) { events.add("list " + beacons); }
            @Override public void onError(NAOERRORCODE error, String message) { events.add(error + " " + message); }
            @Override public void onReplayComplete() { events.add("replay"); }
        }, sensors);
    }

    @After
    public void tearDown() {
        // the SDK's Wi-Fi scanner keeps whether its receivers are registered in statics: its sensors stop for the next test
        logger.stopListening();
        device.await(this::stopped);
        device.shutdown();
    }

    private boolean stopped() {
        return !device.bleScanned() && shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.intentFilter.hasAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    private List<String> logged() {
        try {
            return file.exists() ? Files.readAllLines(file.toPath()) : Collections.<String>emptyList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private boolean heard(String event) {
        return events.stream().anyMatch(e -> e.startsWith(event));
    }

    /** Wi-Fi scans end until one is heard (a scanner switched on is running a moment after the call). */
    private boolean wifiHeard() {
        return device.await(() -> {
            device.scanWifi("00:11:22:aa:bb:cc", "Daldalor", -55);
            return heard("wifi 1");
        });
    }

    @Test
    public void listeningWithBleAndWifiHearsTheirCountsAndTheBeacons() throws Exception {
        logger.startListeningSensors(KEY, true, true);
        assertTrue(device.await(device::bleScanned));
        device.hearBeacons(1300, "C0:FF:EE:00:00:01", "NAO-1", -61);

        assertTrue(wifiHeard());
        assertTrue(events.toString(), device.await(() -> heard("ble ")
                && heard("list [LoggerBeaconData{timestamp=") && events.toString().contains(",bssid=" + 0xC0FFEE000001L + ",rssi=-61}")));
    }

    @Test
    public void switchingSensorsTurnsBleOffAndWifiOn() throws Exception {
        logger.startListeningSensors(KEY, true, true);
        assertTrue(device.await(device::bleScanned));
        logger.switchSensors(false, true, false, false);

        assertTrue(device.await(() -> !device.bleScanned()));
        events.clear();
        device.hearBeacons(1300, "C0:FF:EE:00:00:01", "NAO-1", -61);
        assertTrue(wifiHeard());
        assertFalse(events.toString(), heard("ble ") || heard("list "));
    }

    @Test
    public void stoppingListeningStopsTheSensorsEvenSwitchedOnTwice() throws Exception {
        logger.startListeningSensors(KEY, true, true);
        logger.switchSensors(true, true, false, false); // Wi-Fi started again while it starts
        assertTrue(wifiHeard());
        logger.stopListening();

        assertTrue(device.await(this::stopped));
        events.clear();
        device.scanWifi("00:11:22:aa:bb:cc", "Daldalor", -55);
        device.await(() -> false, 200);
        assertEquals(Collections.emptyList(), events);
    }

    @Test
    public void logsTheBeaconsHeardAndTwoMarkersToTheFileUntilStopped() throws Exception {
        logger.startListeningSensors(KEY, true, true);
        logger.startLogging(file.getPath(), false);
        assertTrue(device.await(device::bleScanned));
        device.hearBeacons(1300, "C0:FF:EE:00:00:01", "NAO-1", -61);
        assertTrue(device.await(() -> heard("list ")));
        logger.recordMarker(1000, 2.3514, 48.8562, 0, 1);
        logger.recordMarker(2000, 2.3524, 48.8567, 1, 2);
        logger.stopLogging();
        logger.recordMarker(3000, 2.3530, 48.8570, 0, 1);
        assertTrue(device.await(() -> logged().contains("USERLOC 2000 2.3524 48.8567 1.0 2")));
        device.await(() -> false, 300);  // the third marker's turn

        List<String> lines = logged();
        assertTrue(lines.toString(), lines.get(0).matches("BLE \\d+,C0:FF:EE:00:00:01,-61( .*)?"));
        assertEquals(Arrays.asList("USERLOC 1000 2.3514 48.8562 0.0 1", "USERLOC 2000 2.3524 48.8567 1.0 2"), lines.subList(lines.size() - 2, lines.size()));
    }

    @Test
    public void aFileThatCannotBeWrittenIsReportedAsAnError() {
        logger.startListeningSensors(KEY, true, true);
        logger.startLogging(new File(app.getFilesDir(), "no-such-folder/measurements.log").getPath(), false);

        assertTrue(events.toString(), device.await(() -> events.stream().anyMatch(e -> e.startsWith("GENERIC_ERROR cannot log measurements to "))));
    }

    @Test
    public void regionsOfTheAlertsAreTheSynchronizedSiteGeofences() {
        AtomicReference<String> synced = new AtomicReference<>();
        new NAOGeofencingHandle(app, TelmeNoService.class, KEY, new NAOGeofencingListener() {
            @Override public void onFireNaoAlert(NaoAlert alert) { }
            @Override public void onError(NAOERRORCODE code, String message) { }
        }, sensors).synchronizeData(new NAOSyncListener() {
            @Override public void onSynchronizationSuccess() { synced.set("ok"); }
            @Override public void onSynchronizationFailure(NAOERRORCODE code, String message) { synced.set(message); }
        });
        device.await(() -> synced.get() != null);

        List<CGeofencePolygon> regions = logger.regionsOfAllActiveAlerts(KEY);
        assertEquals("ok", synced.get());
        assertEquals(2, regions.size());
        CGeofencePolygon lobby = regions.get(0), room = regions.get(1);
        assertEquals("Lobby", lobby.getName());
        assertEquals(Arrays.asList(48.8562), lobby.getLatitudes());
        assertEquals(Arrays.asList(2.3514), lobby.getLongitudes());
        assertEquals(15, lobby.getRadius(), 0);
        assertEquals(2, room.getId());
        assertEquals(Arrays.asList(48.8566, 48.8566, 48.8569, 48.8569), room.getLatitudes());
        assertEquals(Arrays.asList(2.3522, 2.3527, 2.3527, 2.3522), room.getLongitudes());
        assertEquals(Collections.emptyList(), logger.regionsOfAllActiveAlerts("unsynchronized"));
    }

    @Test
    public void callsMadeBeforeTheServiceIsBoundWaitForIt() {
        AtomicReference<List<CGeofencePolygon>> regions = new AtomicReference<>();
        assertNull(NaoServiceManager.getService());
        new Thread(() -> regions.set(logger.regionsOfAllActiveAlerts(KEY))).start();
        logger.startListeningSensors(KEY, true, true);
        logger.startLogging(file.getPath(), false);
        logger.recordMarker(1000, 2.3514, 48.8562, 0, 1);
        logger.stopLogging();

        assertTrue(device.await(() -> regions.get() != null && logged().size() == 1));
        assertEquals(Collections.emptyList(), events);
    }
}
