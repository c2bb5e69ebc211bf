package com.daldalor.telmeno;

import android.app.Notification;
import android.os.Build;

import com.daldalor.host.ReactHost;
import com.daldalor.host.nao.NaoDevice;
import com.daldalor.telmeno.types.geofence.TelmeNoGeofenceService;
import com.daldalor.telmeno.types.location.TelmeNoLocation;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.managers.NaoServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** TelmeNoModule's jobs, as TelmeNoPackage creates it, on the engine and cloud stand-ins and a moving device. */
@RunWith(RobolectricTestRunner.class)
public class TelmeNoModuleTest {

    private static final String LOCATION = "telmenoLocationListener";
    private static final String GEOFENCE = "telmenoGeofenceListener";
    private static final double[] OUTSIDE = {48.8550, 2.3500};
    private static final double[] HALL = {48.8568, 2.3512}; // in the site, in no geofence
    private static final double[] LOBBY = {48.8562, 2.3514};
    private static final double[] MEETING_ROOM = {48.8567, 2.3524};

    private ReactHost host;
    private NaoDevice device;
    private TelmeNoModule module;

    @Before
    public void setUp() throws Exception {
        host = new ReactHost();
        device = new NaoDevice(RuntimeEnvironment.getApplication(), TelmeNoService.class);
        module = host.module(new TelmeNoPackage(), TelmeNoModule.class);
    }

    @After
    public void tearDown() {
        module.stopLocation();
        module.stopGeofencing();
        device.shutdown();
    }

    private List<String> events(String name) {
        List<String> events = new ArrayList<>();
        for (Object[] call : host.emitted) {
            if ("emit".equals(call[0]) && name.equals(call[1])) {
                events.add(ReactHost.json(call[2]));
            }
        }
        return events;
    }

    private String await(String name, String fragment) {
        String[] found = new String[1];
        assertTrue("no " + name + " event with " + fragment + " in " + events(name), device.await(() -> {
            for (String event : events(name)) {
                if (event.contains(fragment)) {
                    found[0] = event;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    private void start(String key) {
        module.configure(key, ReactHost.promise("configure"));
        module.startLocation();
        await(LOCATION, "\"status\": \"STARTED\"");
    }

    private void startListening(String key) {
        start(key);
        assertTrue(device.await(device::gpsListened));
    }

    private void startGeofencing(String key) {
        module.configure(key, ReactHost.promise("configure"));
        module.startGeofencing();
        assertTrue(device.await(device::gpsListened));
    }

    private void move(double[] place) {
        device.moveTo(place[0], place[1], 5);
    }

    @Test
    public void configureRejectsANullKeyAndAChangedKeyStopsLocation() {
        ReactHost.HostPromise rejected = ReactHost.promise("configure null");
        module.configure(null, rejected);
        assertEquals("apikey: null", rejected.message);

        start("daldalor-hq");
        ReactHost.HostPromise changed = ReactHost.promise("configure other");
        module.configure("other-site", changed);
        assertTrue(changed.settled && changed.code == null);
        List<String> events = events(LOCATION);
        assertTrue(events.get(events.size() - 1).startsWith("{\"status\": \"STOPPED\""));
    }

    @Test
    public void startLocationSynchronizesThenStarts() {
        start("daldalor-hq");
        List<String> events = events(LOCATION);
        assertEquals(3, events.size());
        assertTrue(events.get(0).contains("\"status\": \"STOPPED\"") && events.get(0).contains("\"synchronizing\": true"));
        assertTrue(events.get(1).contains("\"status\": \"STOPPED\"") && events.get(1).contains("\"synchronizing\": false"));
        assertTrue(events.get(2).contains("\"status\": \"STARTED\"") && events.get(2).contains("\"errorCode\": null"));
    }

    @Test
    public void locationsAreSentOnceEach() {
        startListening("daldalor-hq");
        move(OUTSIDE);
        String event = await(LOCATION, "\"latitude\": 48.855,");
        assertTrue(event, event.contains("\"longitude\": 2.35, ") && event.contains("\"accuracy\": 5, \"status\": \"NAO_FIX_AVAILABLE\""));
        move(OUTSIDE);
        device.moveTo(48.8551, 2.3500, 5);
        await(LOCATION, "\"latitude\": 48.8551");
        assertEquals(1, events(LOCATION).stream().filter(e -> e.contains("\"latitude\": 48.855,")).count());
    }

    @Test
    public void siteEnterAndExit() {
        startListening("daldalor-hq");
        move(OUTSIDE);
        await(LOCATION, "\"latitude\": 48.855,");
        move(HALL);
        await(LOCATION, "{\"message\": \"ENTER_SITE\", \"site\": \"Daldalor HQ\"}");
        assertTrue(await(LOCATION, "\"synchronizing\": false}], \"site\": \"Daldalor HQ\"}").contains("\"latitude\": 48.8568"));
        move(OUTSIDE);
        await(LOCATION, "{\"message\": \"EXIT_SITE\", \"site\": \"Daldalor HQ\"}");
    }

    @Test
    public void aLocationSensorThatIsOffIsReportedAsItsError() {
        device.setLocationOn(false);
        start("daldalor-hq");
        await(LOCATION, "\"error\": {\"code\": \"LOCATION_ERROR\", \"content\": \"Need to turn ON the GPS Location\"}");
    }

    @Test
    public void stopLocationStopsAndSendsNoMoreLocations() {
        startListening("daldalor-hq");
        module.stopLocation();
        int count = events(LOCATION).size();
        assertTrue(events(LOCATION).get(count - 1).startsWith("{\"status\": \"STOPPED\""));
        assertTrue(device.await(() -> !device.gpsListened()));
        move(HALL);
        long until = System.currentTimeMillis() + 300;
        device.await(() -> System.currentTimeMillis() > until);
        assertEquals(count, events(LOCATION).size());
    }

    @Test
    public void aLocationStoppedOrStartedTwiceWhileSynchronizingLeavesNoneRunning() {
        module.configure("daldalor-hq", ReactHost.promise("configure"));
        module.startLocation();
        module.stopLocation();
        TelmeNoLocation location = new TelmeNoLocation(host.context, "daldalor-hq");
        location.setPowerMode(TPOWERMODE.LOW);
        location.start();
        location.start();
        await(LOCATION, "\"status\": \"STARTED\"");
        location.stop();
        assertTrue(device.await(() -> !device.gpsListened()));
        assertEquals(1, events(LOCATION).stream().filter(e -> e.contains("\"status\": \"STARTED\"")).count());
    }

    @Test
    public void emulatorKeyReplaysTheShippedTrack() {
        start("emulator");
        String event = await(LOCATION, "\"latitude\": 48.8558");
        assertTrue(event, event.contains("\"longitude\": 2.3505"));
    }

    @Test
    public void emulatorKeyFiresTheAlertsOfItsFile() {
        module.configure("emulator", ReactHost.promise("configure"));
        module.startGeofencing();
        String alert = await(GEOFENCE, "\"type\": \"alert\"");
        assertTrue(alert, alert.contains("\"name\": \"Emulated welcome\""));
    }

    @Test
    public void geofenceEnterExitAndTheAlertOfItsRule() {
        startGeofencing("daldalor-hq");
        move(HALL);
        move(LOBBY);
        assertEquals("{\"type\": \"enter\", \"regionId\": 1, \"regionName\": \"Lobby\"}", await(GEOFENCE, "\"enter\""));
        assertEquals("{\"type\": \"alert\", \"id\": 10, \"content\": \"Welcome to Daldalor HQ\", \"name\": \"Welcome\", "
                + "\"rules\": [{\"regionId\": 1, \"id\": 100, \"type\": \"ENTERGEOFENCERULE\"}]}", await(GEOFENCE, "\"alert\""));
        move(MEETING_ROOM);
        assertEquals("{\"type\": \"exit\", \"regionId\": 1, \"regionName\": \"Lobby\"}", await(GEOFENCE, "\"exit\""));
        await(GEOFENCE, "\"regionName\": \"Meeting room\"");
    }

    @Test
    public void locationAndGeofencingStartedTogetherBothSynchronizeTheSiteAndRun() {
        module.configure("daldalor-hq", ReactHost.promise("configure"));
        module.startLocation();
        module.startGeofencing();
        await(LOCATION, "\"status\": \"STARTED\"");
        assertTrue(device.await(device::gpsListened));
        // the GPS is listened once location runs; geofencing runs once its own sync is done: the device walks in until then
        assertTrue(device.await(() -> {
            move(HALL);
            move(LOBBY);
            return !events(GEOFENCE).isEmpty();
        }));
        await(GEOFENCE, "\"enter\"");
    }

    @Test
    public void startGeofencingShowsTheForegroundNotificationWhoseStopActionStopsIt() throws Exception {
        startGeofencing("daldalor-hq");
        TelmeNoGeofenceService service = device.service(TelmeNoGeofenceService.class);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Stop", String.valueOf(notification.actions[0].title));
        notification.actions[0].actionIntent.send();
        assertTrue(device.await(() -> device.service(TelmeNoGeofenceService.class) == null && !device.gpsListened()));
    }

    @Test
    public void geofencingStoppedWhileSynchronizingLeavesNoGeofencingRunning() {
        module.configure("daldalor-hq", ReactHost.promise("configure"));
        module.startGeofencing();
        module.stopGeofencing();
        startGeofencing("daldalor-hq");
        module.stopGeofencing();
        assertTrue(device.await(() -> !device.gpsListened()));
    }

    @Test
    public void geofencingStartsAndStopsInAnAppTargetingAndroid14() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
        module.configure("daldalor-hq", ReactHost.promise("configure"));
        System.setProperty("robolectric.validateReceiverExportFlags", "true"); // Android 14's check of the receivers registered
        try {
            module.startGeofencing();
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        assertTrue(device.await(device::gpsListened));
        shadowOf(device.service(TelmeNoGeofenceService.class)).getLastForegroundNotification().actions[0].actionIntent.send();
        assertTrue(device.await(() -> device.service(TelmeNoGeofenceService.class) == null && !device.gpsListened()));
    }

    @Test
    public void setPowerModeGoesToTheEngineAndRejectsUnknownModes() {
        start("daldalor-hq");
        assertEquals(TPOWERMODE.LOW, NaoServiceManager.getService().getNaoContext().getPowerMode());
        module.setPowerMode("HIGH");
        assertEquals(TPOWERMODE.HIGH, NaoServiceManager.getService().getNaoContext().getPowerMode());
        module.setPowerMode("LOW");
        assertEquals(TPOWERMODE.LOW, NaoServiceManager.getService().getNaoContext().getPowerMode());
        try {
            module.setPowerMode("MEDIUM");
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(TPOWERMODE.LOW, NaoServiceManager.getService().getNaoContext().getPowerMode());
        }
    }

    @Test
    public void aSyncFailureStopsWithItsError() {
        module.configure("unknown-site", ReactHost.promise("configure"));
        module.startLocation();
        String event = await(LOCATION, "\"errorCode\": \"GENERIC_ERROR\"");
        assertTrue(event, event.startsWith("{\"status\": \"STOPPED\"") && event.contains("HTTP 404"));
    }

    @Test
    public void aGeofencingSyncFailureRemovesTheNotificationAndGeofencingCanStartAgain() {
        module.configure("unknown-site", ReactHost.promise("configure"));
        module.startGeofencing();
        device.runServices(); // before the main looper runs, which hands on the sync's failure
        assertTrue(device.await(() -> device.service(TelmeNoGeofenceService.class) != null));
        assertTrue(device.await(() -> device.service(TelmeNoGeofenceService.class) == null)); // the sync fails meanwhile
        startGeofencing("daldalor-hq");
        assertTrue(device.service(TelmeNoGeofenceService.class) != null);
    }
}
