/*
 * Stand-in for the device and Android's part around the location SDK, under Robolectric: the user's grants, the
 * GPS/network location providers and the device's moves (Robolectric's ShadowLocationManager, read by the SDK's
 * LocationSensor), the system binding a service (Robolectric records bindService but creates no service: the
 * service is created and its binder handed to the connection), and running the services the app starts and stops.
 * Its radios and motion sensors (Robolectric's shadows, with the grants and features the SDK's sensors check) feed
 * the SDK's BLE scanner (beacons' advertisements to the scan callbacks), Wi-Fi scanner (scan results and their
 * broadcast) and motion sensors (accelerometer events); alarms go off when due (the BLE scanner's wake-up alarm).
 * It also starts the NAO cloud stand-in and points the SDK at it through NaoContext's root URL setting.
 */
package com.daldalor.host.nao;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.telmeno.naosdk.controllers.AndroidGeofencingService;
import com.telmeno.naosdk.managers.NaoContext;
import com.telmeno.naosdk.managers.NaoServiceManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class NaoDevice {

    private final Application app;
    private final NaoCloud cloud;
    private final LocationManager locationManager;
    private final BluetoothAdapter bluetooth;
    private final WifiManager wifi;
    private final SensorManager sensors;
    private long motionNanos;
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private final Set<String> boundServices = new HashSet<>();

    public NaoDevice(Application app, Class<? extends Service> boundService) throws IOException {
        this.app = app;
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WAKE_LOCK, Manifest.permission.INTERNET, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        setLocationOn(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        bluetooth = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(bluetooth).setEnabled(true);
        wifi = app.getSystemService(WifiManager.class);
        sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        ShadowAlarmManager.setAutoSchedule(true);
        cloud = NaoCloud.start();
        NaoContext.rootUrl = cloud.url();
        bindable(boundService);
    }

    /** What Android does on bindService to this service: create the service and hand its binder to the connection. */
    public void bindable(Class<? extends Service> boundService) {
        ServiceController<? extends Service> controller = Robolectric.buildService(boundService).create();
        Intent intent = new Intent(app, boundService);
        IBinder binder = controller.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, boundService), binder);
        running.put(boundService.getName(), controller);
        boundServices.add(boundService.getName());
    }

    public String cloudUrl() {
        return cloud.url();
    }

    /** What the NAO cloud keeps of the uploads, by path. */
    public Map<String, byte[]> uploads() {
        return cloud.uploads;
    }

    /** The device's network goes: the NAO cloud can no longer be reached. */
    public void goOffline() {
        cloud.stop();
    }

    /**
     * The app's process ends: what the SDK keeps in statics goes with it (its binding to the SDK's service, its wake lock,
     * whether the device is inside an OS geofence); the cloud stops.
     */
    public void shutdown() {
        NaoServiceManager.stopService();
        NaoServiceManager.releaseWakeLock();
        ReflectionHelpers.setStaticField(AndroidGeofencingService.class, "insideOSGeofence", false);
        cloud.stop();
    }

    /** The user turns the location providers (GPS and network) on or off. */
    public void setLocationOn(boolean on) {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** Whether an app listens to the GPS provider. */
    public boolean gpsListened() {
        return !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty();
    }

    /** The device's GPS reports a fix at this place (when it is on). */
    public void moveTo(double latitude, double longitude, float accuracy) {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return;
        }
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(35);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
    }

    /** Whether an app scans for BLE advertisements. */
    public boolean bleScanned() {
        return !shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }

    /**
     * For this long (real time: the SDK's BLE scanner batches by the wall clock) the BLE radio hears these beacons
     * advertise every 100 ms, each given as its address, the name it advertises (or null) and its RSSI (dBm).
     */
    public void hearBeacons(long millis, Object... addressNameRssi) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100)) {
            for (int i = 0; i + 2 < addressNameRssi.length; i += 3) {
                byte[] name = addressNameRssi[i + 1] == null ? new byte[0] : ((String) addressNameRssi[i + 1]).getBytes(StandardCharsets.US_ASCII);
                ByteBuffer advertising = ByteBuffer.allocate(5 + name.length).put(new byte[]{2, 1, 6}); // flags
                if (name.length > 0) {
                    advertising.put((byte) (name.length + 1)).put((byte) 9).put(name); // complete local name
                }
                ScanResult result = new ScanResult(bluetooth.getRemoteDevice((String) addressNameRssi[i]),
                        ScanRecord.parseFromBytes(advertising.array()), (Integer) addressNameRssi[i + 2], SystemClock.elapsedRealtimeNanos());
                for (ScanCallback callback : new ArrayList<>(shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks())) {
                    callback.onScanResult(1, result); // ScanSettings.CALLBACK_TYPE_ALL_MATCHES
                }
            }
        }
    }

    /** A Wi-Fi scan ends, a second after it began, with these access points: each its BSSID, SSID and level (dBm). */
    public void scanWifi(Object... bssidSsidLevel) {
        List<android.net.wifi.ScanResult> results = new ArrayList<>();
        for (int i = 0; i + 2 < bssidSsidLevel.length; i += 3) {
            android.net.wifi.ScanResult result = new android.net.wifi.ScanResult();
            result.BSSID = (String) bssidSsidLevel[i];
            result.SSID = (String) bssidSsidLevel[i + 1];
            result.level = (Integer) bssidSsidLevel[i + 2];
            result.frequency = 2437;
            result.capabilities = "[WPA2-PSK-CCMP][ESS]";
            results.add(result);
        }
        shadowOf(wifi).setScanResults(results);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device moves for this long with this acceleration (m/s², x, y, z): accelerometer events every 20 ms. */
    public void move(long millis, float... acceleration) {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (long end = motionNanos + millis * 1000000; motionNanos < end; motionNanos += 20000000) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(motionNanos).setValues(acceleration.clone()).build());
        }
    }

    /** Runs the services the app started (onCreate, onStartCommand) and destroys those it stopped, as Android would. */
    @SuppressWarnings("unchecked")
    public void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (boundServices.contains(name)) {
                continue; // Robolectric records bindService as a start: a bound service gets no onStartCommand
            }
            ServiceController<? extends Service> controller = running.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                running.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = running.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
    }

    public <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = running.get(serviceClass.getName());
        return controller == null ? null : serviceClass.cast(controller.get());
    }

    /** Waits until the threads the SDK's sensors loop on have handled what the device handed them, and handed on. */
    public void settle() {
        for (int pass = 0; pass < 2; pass++) { // a BLE result goes from the scan result thread to the scanner's
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and the started services until the condition holds (or 10 s pass); false on timeout. */
    public boolean await(BooleanSupplier condition) {
        return await(condition, 10000);
    }

    public boolean await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
