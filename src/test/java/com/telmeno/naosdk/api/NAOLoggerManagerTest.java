package com.telmeno.naosdk.api;

import android.app.Application;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
        device.shutdown();
    }

    private List<String> logged() {
        try {
            return file.exists() ? Files.readAllLines(file.toPath()) : Collections.<String>emptyList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void logsTwoMarkersToTheFileUntilStopped() {
        device.await(() -> NaoServiceManager.getService() != null);
        logger.startListeningSensors(KEY, true, true);
        logger.startLogging(file.getPath(), false);
        logger.recordMarker(1000, 2.3514, 48.8562, 0, 1);
        logger.recordMarker(2000, 2.3524, 48.8567, 1, 2);
        logger.stopLogging();
        logger.recordMarker(3000, 2.3530, 48.8570, 0, 1);
        device.await(() -> false, 300);

        assertEquals(Arrays.asList("USERLOC 1000 2.3514 48.8562 0.0 1", "USERLOC 2000 2.3524 48.8567 1.0 2"), logged());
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
