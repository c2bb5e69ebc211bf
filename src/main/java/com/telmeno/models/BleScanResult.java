/*
 * Holds one BLE advertisement sighting and, when built from raw scan-record bytes, decodes them
 * into local name, transmit power, manufacturer data, service UUIDs and service data. Parsing goes
 * through AdRecordParser, picking records by advertising type code, and fills the public fields
 * that BleBatch serializes. Any exception during parsing is logged and leaves the fields decoded
 * so far in place.
 */
package com.telmeno.models;

import android.os.ParcelUuid;
import android.util.Log;
import android.util.SparseArray;

import com.telmeno.advertising.AdRecord;
import com.telmeno.advertising.AdRecordList;
import com.telmeno.advertising.AdRecordParser;
import com.telmeno.advertising.ByteArrayHelper;
import com.telmeno.helpers.UuidBytes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleScanResult {
    public double distance;
    public long timestamp;
    public String deviceName;
    public byte[] scanRecord;
    public int rssi;

    public String localName;

    public SparseArray<byte[]> manufacturerData;

    public Map<ParcelUuid, byte[]> serviceData;

    public List<ParcelUuid> serviceUuids;

    public int txPowerLevel;

    public boolean connectable;

    public int advertiseFlags;

    public int advertiseMode;

    /**
     * Blank result with empty strings and empty collections, so the fields can be iterated without
     * null checks.
     */
    public BleScanResult() {
        this.distance = 0.0D;
        this.timestamp = 0;
        this.deviceName = "";
        this.scanRecord = null;
        this.rssi = 0;
        this.localName = "";
        this.manufacturerData = new SparseArray<byte[]>();
        this.serviceData = new HashMap<ParcelUuid, byte[]>();
        this.serviceUuids  = new ArrayList<ParcelUuid>();

        this.txPowerLevel  = 0;
        this.connectable  = false;
        this.advertiseFlags  = 0;
        this.advertiseMode  = 0;
    }

    /**
     * Stores the raw values and decodes scanRecord at once. Here localName stays null when no
     * local-name record is present, unlike the empty string set by the no-argument constructor.
     */
    public BleScanResult(long timestamp, String deviceName, byte[] scanRecord, int rssi) {
        this.timestamp = timestamp;
        this.deviceName = deviceName;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.manufacturerData = new SparseArray<byte[]>();
        this.serviceData = new HashMap<ParcelUuid, byte[]>();
        this.serviceUuids  = new ArrayList<ParcelUuid>();

        parseScanRecord(this.scanRecord);
    }

    private void parseScanRecord(byte[] bytes) {
        try {
            AdRecordList records = AdRecordParser.parse(bytes);
            AdRecord localNameRecord = AdRecordParser.findFirst(records, 9);
            if (localNameRecord != null) {
                this.localName = new String(localNameRecord.getData());
            }

            AdRecord txPowerRecord = AdRecordParser.findFirst(records, 10);
            if (txPowerRecord != null) {
                // Read as a signed byte, so values above 127 come out negative.
                this.txPowerLevel = txPowerRecord.getData()[0];
            }

            AdRecordList manufData = new AdRecordList();
            manufData.addAll(AdRecordParser.findAll(records, 255));

            // Records of one byte or less are skipped. The first two bytes form the id
            // little-endian, so 0x4C 0x00 gives 76, and the remaining bytes are stored as the
            // value.
            for (AdRecord record: manufData) {
                byte[] array = record.getData().clone();
                if (array.length > 1) {
                    int manId = ((array[0] & 0xFF) + ((array[1] & 0xFF) << 8));
                    this.manufacturerData.append(manId, Arrays.copyOfRange(array, 2, array.length));
                }
            }


            AdRecordList uuids = new AdRecordList();

            // Gathers all six UUID list types; the UUID size for each record comes from
            // AdRecord.uuidLength of its type.
            uuids.addAll(AdRecordParser.findAll(records, 3));
            uuids.addAll(AdRecordParser.findAll(records, 2));
            uuids.addAll(AdRecordParser.findAll(records, 5));
            uuids.addAll(AdRecordParser.findAll(records, 4));
            uuids.addAll(AdRecordParser.findAll(records, 7));
            uuids.addAll(AdRecordParser.findAll(records, 6));

            for (AdRecord record: uuids) {
                int uuidLength = AdRecord.uuidLength(record.getType());
                // Data is cut into whole UUID-sized chunks; trailing bytes shorter than one UUID
                // are dropped.
                for (int offset = 0; offset + uuidLength <= record.getData().length; offset += uuidLength) {
                    byte[] array = Arrays.copyOfRange(record.getData(), offset, offset + uuidLength);

                    // reverse byte order
                    ByteArrayHelper.reverse(array);
                    this.serviceUuids.add(UuidBytes.fromBytes(array));
                }
            }

            AdRecordList serviceData = new AdRecordList();
            serviceData.addAll(AdRecordParser.findAll(records, 0x16));
            serviceData.addAll(AdRecordParser.findAll(records, 0x20));
            serviceData.addAll(AdRecordParser.findAll(records, 0x21));

            for (AdRecord record: serviceData) {
                // Only records longer than their UUID prefix are kept. The prefix becomes the key
                // and the remainder the value, and a repeated UUID overwrites the earlier entry.
                if (record.getLength() > AdRecord.uuidLength(record.getType())) {
                    byte[] array = Arrays.copyOfRange(record.getData(), 0, AdRecord.uuidLength(record.getType()));

                    // reverse byte order
                    ByteArrayHelper.reverse(array);
                    ParcelUuid uuid = UuidBytes.fromBytes(array);
                    this.serviceData.put(uuid, Arrays.copyOfRange(record.getData(), AdRecord.uuidLength(record.getType()), record.getData().length));
                }
            }
        } catch (Exception e) {
            // Exceptions are swallowed after logging, so fields not reached keep their defaults.
            android.util.Log.w("parseBleDataFromArray:", e.toString());
        }
    }
}
