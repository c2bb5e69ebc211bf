package com.telmeno.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.ParcelUuid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** The advertisement records of a BLE scan result, as parsed and as sent to the engine. */
@RunWith(RobolectricTestRunner.class)
public class BleScanResultTest {

    private static final ParcelUuid EDDYSTONE = ParcelUuid.fromString("0000feaa-0000-1000-8000-00805f9b34fb");
    private static final ParcelUuid NORDIC_UART = ParcelUuid.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    public void parsesTheRecordsOfAScanRecord() {
        byte[] scanRecord = Arrays.copyOf(bytes(
                0x02, 0x01, 0x06,                               // flags
                0x03, 0x03, 0xAA, 0xFE,                         // 16-bit service UUIDs, little-endian
                0x05, 0x09, 'N', 'A', 'O', '1',                 // local name
                0x02, 0x0A, 0xF4,                               // tx power -12
                0x05, 0xFF, 0x4C, 0x00, 0x02, 0x15,             // manufacturer 0x004C
                0x06, 0x16, 0xAA, 0xFE, 0x10, 0x20, 0x30),      // service data of 0xFEAA
                62);                                            // zero padding, as scanners give it

        BleScanResult result = new BleScanResult(1000L, "device", scanRecord, -70);

        assertEquals("NAO1", result.localName);
        assertEquals(-12, result.txPowerLevel);
        assertArrayEquals(bytes(0x02, 0x15), result.manufacturerData.get(0x004C));
        assertEquals(Arrays.asList(EDDYSTONE), result.serviceUuids);
        assertArrayEquals(bytes(0x10, 0x20, 0x30), result.serviceData.get(EDDYSTONE));
    }

    @Test
    public void sendsUuidsInTheirShortestForm() {
        byte[] uuid128 = ByteBuffer.allocate(16)
                .putLong(NORDIC_UART.getUuid().getMostSignificantBits())
                .putLong(NORDIC_UART.getUuid().getLeastSignificantBits()).array();
        byte[] uuid128LittleEndian = new byte[16];
        for (int i = 0; i < 16; i++) {
            uuid128LittleEndian[i] = uuid128[15 - i];
        }
        ByteBuffer scanRecord = ByteBuffer.allocate(4 + 18)
                .put(bytes(0x03, 0x03, 0xAA, 0xFE))
                .put(bytes(0x11, 0x07)).put(uuid128LittleEndian);
        BleBatch batch = new BleBatch();
        batch.addResult(new BleScanResult(1000L, "", scanRecord.array(), -70));

        ByteBuffer expected = ByteBuffer.allocate(42)
                .putShort((short) 42).putShort((short) 1)
                .putLong(1000L).put((byte) 3)
                .put((byte) 1).putShort((short) 2).putShort((short) 70)          // rssi
                .put((byte) 3).putShort((short) 2).put(bytes(0xFE, 0xAA))         // 16-bit UUID
                .put((byte) 3).putShort((short) 16).put(uuid128);                 // 128-bit UUID
        assertArrayEquals(expected.array(), batch.toBytes());
    }

    @Test
    public void keepsEachUuidOfARecordAndNoRecordRunningPastTheEnd() {
        BleScanResult result = new BleScanResult(1000L, "device", bytes(0x05, 0x03, 0xAA, 0xFE, 0x0F, 0x18), -70);
        assertEquals(Arrays.asList(EDDYSTONE, ParcelUuid.fromString("0000180f-0000-1000-8000-00805f9b34fb")), result.serviceUuids);

        result = new BleScanResult(1000L, "device", bytes(0x02, 0x01, 0x06, 0x05, 0xFF, 0x4C, 0x00), -70);
        assertEquals(0, result.manufacturerData.size());
    }

    @Test
    public void sendsAResultWithoutUuidsOrManufacturerData() {
        BleScanResult result = new BleScanResult(1000L, "", new byte[0], -70);
        result.serviceUuids = null;
        result.manufacturerData = null;
        BleBatch batch = new BleBatch();
        batch.addResult(result);

        ByteBuffer expected = ByteBuffer.allocate(18)
                .putShort((short) 18).putShort((short) 1)
                .putLong(1000L).put((byte) 1)
                .put((byte) 1).putShort((short) 2).putShort((short) 70);
        assertArrayEquals(expected.array(), batch.toBytes());
    }
}
