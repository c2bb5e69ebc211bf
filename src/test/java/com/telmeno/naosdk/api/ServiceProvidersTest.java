package com.telmeno.naosdk.api;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.telmeno.helpers.HttpHelper;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOGeofenceListener;
import com.telmeno.naosdk.api.external.NAOGeofencingListener;
import com.telmeno.naosdk.api.external.NAOLocationListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TALERTRULE;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.managers.GeofencingServiceProvider;
import com.telmeno.naosdk.managers.LocationServiceProvider;
import com.telmeno.naosdk.managers.SensorRequestHandler;
import com.telmeno.naosdk.replay.GeofenceAdapterImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The providers' mapping of the engine's calls to the listeners' events, and of its sensor requests. */
@RunWith(RobolectricTestRunner.class)
public class ServiceProvidersTest {

    /** No engine behind it: the providers are driven by calling their engine-side clients directly. */
    public static class UnboundService extends Service {
        @Override
        public android.os.IBinder onBind(android.content.Intent intent) {
            return null;
        }
    }

    private final List<String> events = new ArrayList<>();
    private final List<Location> locations = new ArrayList<>();
    private Application app;

    private final NAOSensorsListener sensors = new NAOSensorsListener() {
        @Override public void requiresCompassCalibration() { events.add("compass"); }
        @Override public void requiresWifiOn() { events.add("wifi"); }
        @Override public void requiresBLEOn() { events.add("ble"); }
        @Override public void requiresLocationOn() { events.add("location"); }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, UnboundService.class));
    }

    @Test
    public void locationClientTurnsFixesIntoLocationsAndForwardsTheRest() {
        LocationServiceProvider provider = new LocationServiceProvider(app, UnboundService.class, "key", new NAOLocationListener() {
            @Override public void onLocationChanged(Location location) { locations.add(location); }
            @Override public void onLocationStatusChanged(TNAOFIXSTATUS status) { events.add(status.name()); }
            @Override public void onEnterSite(String site) { events.add("enter " + site); }
            @Override public void onExitSite(String site) { events.add("exit " + site); }
            @Override public void onError(NAOERRORCODE code, String message) { events.add(code + " " + message); }
        }, sensors);
        INAOLocationClient client = provider.serviceClient;

        client.onStatusChanged(TNAOFIXSTATUS.NAO_FIX_AVAILABLE);
        client.onNewLocation(new LocationFix(1000, 2.35, 48.85, 12.0, 1012.0, -90.0, false)); // limited accuracy, off graph
        client.onNewLocation(new LocationFix(2000, 2.36, 48.86, 12.0, 5.0, 400.0, true));
        client.onEnterSite("HQ");
        client.onExitSite("HQ");
        client.onError(NAOERRORCODE.GENERIC_ERROR, "boom");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("NAO_FIX_AVAILABLE", "enter HQ", "exit HQ", "GENERIC_ERROR boom"), events);
        Location first = locations.get(0), second = locations.get(1);
        assertEquals(2.35, first.getLongitude(), 0);
        assertEquals(48.85, first.getLatitude(), 0);
        assertEquals(1000, first.getTime());
        assertFalse(first.hasAltitude());
        assertEquals(12f, first.getAccuracy(), 0);
        assertEquals(270f, first.getBearing(), 0);
        assertEquals(12.0, second.getAltitude(), 0);
        assertEquals(5f, second.getAccuracy(), 0);
        assertEquals(40f, second.getBearing(), 0);
    }

    @Test
    public void geofencingClientMapsStatusChangesToEnterExitOnlyForGeofenceListeners() {
        final NaoAlert alert = new NaoAlert(7, "Welcome", "hi", 0, 0, new ArrayList<>());
        GeofencingServiceProvider provider = new GeofencingServiceProvider(app, UnboundService.class, "key", new NAOGeofenceListener() {
            @Override public void onEnterGeofence(int id, String name) { events.add("enter " + id + " " + name); }
            @Override public void onExitGeofence(int id, String name) { events.add("exit " + id + " " + name); }
            @Override public void onFireNaoAlert(NaoAlert a) { events.add("alert " + a.getName()); }
            @Override public void onError(NAOERRORCODE code, String message) { events.add(code + " " + message); }
        }, sensors);
        provider.serviceClient.onGeofenceStatusChange(TALERTRULE.ENTERGEOFENCERULE, 1, "Lobby");
        provider.serviceClient.onFireNaoAlert(alert, TALERTRULE.ENTERGEOFENCERULE);
        provider.serviceClient.onGeofenceStatusChange(TALERTRULE.EXITGEOFENCERULE, 1, "Lobby");
        provider.serviceClient.onError(NAOERRORCODE.GENERIC_ERROR, "boom");

        GeofencingServiceProvider alertsOnly = new GeofencingServiceProvider(app, UnboundService.class, "key", new NAOGeofencingListener() {
            @Override public void onFireNaoAlert(NaoAlert a) { events.add("only alert " + a.getName()); }
            @Override public void onError(NAOERRORCODE code, String message) { events.add("only " + code); }
        }, sensors);
        alertsOnly.serviceClient.onGeofenceStatusChange(TALERTRULE.ENTERGEOFENCERULE, 2, "Room");
        alertsOnly.serviceClient.onFireNaoAlert(alert, TALERTRULE.ENTERGEOFENCERULE);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("enter 1 Lobby", "alert Welcome", "exit 1 Lobby", "GENERIC_ERROR boom", "only alert Welcome"), events);
    }

    @Test
    public void sensorRequestsAskForLocationToo() {
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        SensorRequestHandler handler = new SensorRequestHandler(new Handler(Looper.getMainLooper()), sensors, new ContextWrapper(app));

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        handler.onRequestedWifi("WIFI");
        handler.onRequestedCompassCalibration("MEMS");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("wifi", "compass"), events);

        events.clear();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        handler.onRequestedWifi("WIFI");
        handler.onRequestedLocation("LOCOS");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("location", "wifi", "location"), events);
    }

    @Test
    public void anEmulatorAlertsFileThatCannotBeReadFailsTheReplaysStart() throws IOException {
        File alerts = new File(app.getExternalFilesDir(".nao"), "alerts_emulator.json");
        Files.write(alerts.toPath(), "not json".getBytes(StandardCharsets.UTF_8));
        GeofenceAdapterImpl replay = new GeofenceAdapterImpl(new NAOGeofencingListener() {
            @Override public void onFireNaoAlert(NaoAlert a) { events.add("alert " + a.getName()); }
            @Override public void onError(NAOERRORCODE code, String message) { events.add(code + " " + message); }
        }, new ContextWrapper(app));
        assertFalse(replay.start());
        replay.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("GENERIC_ERROR ERROR : cannot read alerts file"), events);
    }

    @Test
    public void aDownloadCutShortLeavesTheFileDownloadedBefore() throws Exception {
        File site = new File(app.getFilesDir(), "site.json");
        Files.write(site.toPath(), "before".getBytes(StandardCharsets.UTF_8));
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread cloud = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    InputStream in = socket.getInputStream();
                    for (int last = 0, c; (c = in.read()) != -1 && (last = last << 8 | c) != 0x0d0a0d0a; ) {
                    }
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nafter, cut".getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
            cloud.start();
            assertNull(new HttpHelper(new ContextWrapper(app), true).downloadFile("http://127.0.0.1:" + server.getLocalPort() + "/sites/key", site.getPath(), "Mon, 01 Dec 2026 00:00:00 GMT"));
            cloud.join();
        }
        assertEquals("before", new String(Files.readAllBytes(site.toPath()), StandardCharsets.UTF_8));
    }
}
