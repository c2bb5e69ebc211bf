package com.telmeno.ble;

import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Parcel;

import com.daldalor.host.nao.NaoDevice;
import com.daldalor.telmeno.TelmeNoService;
import com.telmeno.models.WifiScanData;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.managers.SensorProxyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's sensors, started as soon as they are made (as the engine asks for them), fed by the device: their packets. */
@RunWith(RobolectricTestRunner.class)
public class SensorsTest {

    private final List<DataInputStream> packets = new CopyOnWriteArrayList<>();
    private final ISensorObserver observer = new ISensorObserver() {
        @Override
        public void notifyOfNewData(TSENSORTYPE type, byte[] data) {
            packets.add(new DataInputStream(new ByteArrayInputStream(data)));
        }
    };
    private NaoDevice device;
    private ContextWrapper context;

    @Before
    public void setUp() throws IOException {
        device = new NaoDevice(RuntimeEnvironment.getApplication(), TelmeNoService.class);
        context = new ContextWrapper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        device.shutdown();
    }

    private static String text(DataInputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, "US-ASCII");
    }

    @Test
    public void bleScannerBatchesTheAdvertisementsItHears() throws Exception {
        BleScanSensor sensor = new BleScanSensor(context, observer);
        sensor.start();
        assertTrue(device.await(device::bleScanned));
        device.hearBeacons(1300, "C0:FF:EE:00:00:01", "NAO-1", -61);
        assertTrue(device.await(() -> !packets.isEmpty()));

        DataInputStream in = packets.get(0);
        int length = in.readUnsignedShort();
        int count = in.readUnsignedShort();
        assertEquals(4 + count * (8 + 1 + 5 + 3 + 17 + 3 + 5), length);
        in.readLong();
        assertEquals(3, in.readByte());
        assertEquals(1, in.readByte());
        assertEquals(2, in.readShort());
        assertEquals(61, in.readShort());
        assertEquals(9, in.readByte());
        assertEquals("C0:FF:EE:00:00:01", text(in, in.readShort()));
        assertEquals(2, in.readByte());
        assertEquals("NAO-1", text(in, in.readShort()));

        sensor.stop();
        assertTrue(device.await(() -> !device.bleScanned()));
    }

    @Test
    public void aDeviceWithoutBleGetsNoBleSensor() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        SensorProxyManager manager = new SensorProxyManager(context);
        assertNull(manager.create(TSENSORTYPE.BLE, observer));
        assertNull(manager.create(TSENSORTYPE.BLE, observer));
    }

    @Test
    public void wifiScannerSendsEachScansAccessPoints() throws Exception {
        WifiScanner sensor = new WifiScanner(context, observer, false);
        sensor.start();
        assertTrue(device.await(sensor::isRunning));
        device.scanWifi("00:11:22:aa:bb:cc", "Daldalor", -55, "00:11:22:aa:bb:cd", "Daldalor guests and visitors welcome", -70);
        assertTrue(device.await(() -> !packets.isEmpty()));

        DataInputStream in = packets.get(0);
        in.readLong();
        assertEquals(2, in.readInt());
        assertEquals("001122aabbcc", text(in, 12));
        assertEquals("Daldalor", text(in, in.readShort()));
        assertEquals(6, in.readByte());  // channel of 2437 MHz
        assertEquals(55, in.readShort());
        assertEquals(1, in.readByte());  // secured
        assertEquals("001122aabbcd", text(in, 12));
        assertEquals("Daldalor guests and visitors wel", text(in, in.readShort()));  // cut to 32 characters
        sensor.stop();
        assertTrue(device.await(() -> !sensor.isRunning()));
    }

    @Test
    public void wifiScannerScansAgainAfterADataStallReset() throws Exception {
        WifiManager wifi = context.getSystemService(WifiManager.class);
        WifiScanner sensor = new WifiScanner(context, observer, false);
        sensor.start();
        assertTrue(device.await(sensor::isRunning));
        sensor.resetOnDataStall();  // Wi-Fi off, then the scanner's reset
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertTrue(device.await(() -> wifi.isWifiEnabled() && sensor.isRunning()));
        device.settle();
        device.scanWifi("00:11:22:aa:bb:cc", "Daldalor", -55);
        assertTrue(device.await(() -> !packets.isEmpty()));
        sensor.stop();
        assertTrue(device.await(() -> !sensor.isRunning()));
    }

    @Test
    public void wifiScannerInOptimizedModeGivesBackTheNetworksItDisabled() throws Exception {
        WifiManager wifi = context.getSystemService(WifiManager.class);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Daldalor\"";
        int id = wifi.addNetwork(home);
        wifi.enableNetwork(id, false);
        WifiScanner sensor = new WifiScanner(context, observer, true);
        sensor.start();
        assertTrue(device.await(sensor::isRunning));
        assertFalse(shadowOf(wifi).isNetworkEnabled(id));
        sensor.stop();
        assertTrue(device.await(() -> !sensor.isRunning()));
        assertEquals(1, wifi.getConfiguredNetworks().size());
        assertTrue(shadowOf(wifi).isNetworkEnabled(id));
    }

    @Test
    public void wifiScannerWhoseScansAllFailToLaunchIsNotRunning() {
        shadowOf(context.getSystemService(WifiManager.class)).setStartScanSucceeds(false);
        WifiScanner sensor = new WifiScanner(context, observer, false);
        sensor.start();
        device.settle();  // its ten launches, a second apart
        assertFalse(sensor.isRunning());
    }

    @Test
    public void wifiScanDataNamesUpperChannelsAndKeepsItsTimeThroughAParcel() throws IOException {
        assertEquals(149, WifiScanData.frequencyToChannel(5745));
        assertEquals(161, WifiScanData.frequencyToChannel(5805));
        WifiScanData scan = new WifiScanData();
        scan.addScanResults(Collections.emptyList(), 1000L, 2500L);
        assertEquals(0, scan.describeContents());
        Parcel parcel = Parcel.obtain();
        scan.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(2500L, new DataInputStream(new ByteArrayInputStream(WifiScanData.CREATOR.createFromParcel(parcel).toBytes())).readLong());
    }

    @Test
    public void motionSensorSendsItsSamplesEachSecond() throws Exception {
        MemsSensor sensor = new MemsSensor(context, observer);
        sensor.start();
        device.move(1100, 0, 4.9f, 9.8f);
        assertEquals(1, packets.size());

        DataInputStream in = packets.get(0);
        assertEquals(1 | 1 << 3 | 1 << 4, in.readByte());  // accelerometer only: no Wi-Fi nor Bluetooth flag
        assertTrue(in.readUnsignedShort() >= 49);
        in.readLong();
        assertEquals(0, in.readInt());                        // position: -acceleration / g, 1e-7
        assertEquals(-4996609, in.readInt());
        assertEquals(-9993218, in.readInt());
        sensor.stop();
        device.move(1100, 0, 4.9f, 9.8f);
        assertEquals(1, packets.size());
    }

    @Test
    public void motionSensorTurnsTheMagneticFieldIntoAHeading() throws Exception {
        MemsSensor sensor = new MemsSensor(context, observer);
        sensor.start();
        new MemsMagnetoSensor(context, sensor).start();
        device.move(40, 0, 0, 9.8f);  // lying flat
        SensorManager sensors = context.getSystemService(SensorManager.class);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()  // magnetic north to its right
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setTimestamp(40000000).setValues(new float[]{30, 0, -40}).build());
        device.move(1100, 0, 0, 9.8f);
        assertEquals(1, packets.size());

        DataInputStream in = packets.get(0);
        in.readByte();
        in.skipBytes((in.readUnsignedShort() - 1) * 80 + 76);  // the last sample's heading, in hundredths of a degree
        assertEquals(-9000, in.readShort(), 1);
    }
}
