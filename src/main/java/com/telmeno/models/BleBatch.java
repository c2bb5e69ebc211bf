/*
 * Packs a list of BLE scan results into one binary record. The record starts with a 4-byte header
 * holding the total length and the result count. Each result then has a timestamp, a field count,
 * and type-length-value fields for rssi, names, service UUIDs, transmit power, manufacturer data
 * and service data. computeLength walks the results with the same conditions toBytes uses when
 * writing, and toBytes relies on it both to size the buffer and to fill the header's length field.
 * addResult appends and tracks the last timestamp, while reset discards everything and is also how
 * the constructor sets up the list.
 */
package com.telmeno.models;

import android.os.ParcelUuid;

import com.telmeno.advertising.ByteArrayHelper;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.UuidBytes;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class BleBatch extends Batch {
    /**
     * Results kept in insertion order; reset replaces the vector with a new one rather than
     * clearing it.
     */
    private Vector<BleScanResult> results;
    private int count;
    /**
     * Timestamp of the most recently added result, not necessarily the largest; 0 after reset.
     */
    private long lastTimestamp;

    public BleBatch() {
        this.reset();
    }

    /**
     * Maps a service-data UUID size in bytes to the type byte written before that field: 2 gives
     * 6, 4 gives 14, 16 gives 15, and any other size falls back to 6.
     */
    public static int serviceDataType(int size) {
        int type;

        switch (size) {
            case 2:
                type = 6;
                break;
            case 4:
                type = 14;
                break;
            case 16:
                type = 15;
                break;
            default:
                type = 6;
        }

        return type;
    }

    /**
     * Predicts the output size of toBytes byte for byte, so every condition here must match the
     * corresponding write or the header length will be wrong. For example, one result with rssi
     * only gives 4 + 14 = 18 bytes, and adding deviceName "Tag" adds 1 + 2 + 3 for 24.
     */
    public int computeLength() {
        int length = 4;

        for (BleScanResult result : this.results) {
            // Fixed part per result: 8 bytes of timestamp, 1 byte of field count, then the rssi
            // field as 1 type byte, 2 length bytes and 2 value bytes, 14 bytes in all.
            length += 8;
            ++length;
            ++length;
            length += 2;
            length += 2;
            // Each variable field costs 1 type byte plus a 2-byte length plus its value; strings
            // count one byte per char because toBytes writes them with writeBytes.
            if(result.deviceName != null && !result.deviceName.equalsIgnoreCase("")) {
                ++length;
                length += 2;
                length += result.deviceName.length();
            }

            if(result.localName != null && !result.localName.equalsIgnoreCase("")) {
                ++length;
                length += 2;
                length += result.localName.length();
            }

            if(result.serviceUuids != null) {
                for (ParcelUuid uuid : result.serviceUuids) {
                    int uuidLength = new UuidBytes(uuid).getLength();
                    if(uuidLength > 0) {
                        ++length;
                        length += 2;
                        length += uuidLength;
                    }
                }
            }

            // A zero transmit power is treated as absent; a present one takes a single value byte.
            if(result.txPowerLevel != 0) {
                ++length;
                length += 2;
                ++length;
            }

            if(result.manufacturerData != null) {
                for(int index = 0; index < result.manufacturerData.size(); ++index) {
                    int dataLength = result.manufacturerData.valueAt(index).length;
                    ++length;
                    length += 2;
                    // The value is the 2-byte manufacturer id followed by its data.
                    length += dataLength + 2;
                }
            }

            if(result.serviceData != null && result.serviceData.keySet() != null) {
                for (ParcelUuid uuid : result.serviceData.keySet()) {
                    int uuidLength = new UuidBytes(uuid).getLength();
                    int dataLength = result.serviceData.get(uuid).length;
                    ++length;
                    length += 2;
                    // The value is the UUID bytes followed by the service data.
                    length += uuidLength + dataLength;
                }
            }
        }

        return length;
    }

    public long getLastTimestamp() {
        return this.lastTimestamp;
    }

    /**
     * Called from the constructor, so results is non-null from construction on.
     */
    public void reset() {
        this.count = 0;
        this.lastTimestamp = 0L;
        this.results = new Vector<BleScanResult>();
    }

    /**
     * Appends without copying or sorting; lastTimestamp follows the latest call even if timestamps
     * go backwards.
     */
    public void addResult(BleScanResult result) {
        this.results.add(result);
        ++this.count;
        this.lastTimestamp = result.timestamp;
    }

    /**
     * Serializes with big-endian DataOutputStream writes and returns null if any write throws
     * IOException. Length and count are written as 16-bit shorts, so totals above 65535 keep only
     * their low 16 bits.
     */
    public byte[] toBytes() {
        int computedLength = this.computeLength();
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(computedLength);
        DataOutputStream dataOutputStream = new DataOutputStream(byteStream);

        try {
            dataOutputStream.writeShort(computedLength);
            dataOutputStream.writeShort(this.getResultCount());

            for (BleScanResult result : this.results) {
                dataOutputStream.writeLong(result.timestamp);

                // number of fields written for this result, the rssi field included
                int fieldCount = 1;

                if(result.deviceName != null && !result.deviceName.equalsIgnoreCase("")) {
                    ++fieldCount;
                }

                if(result.localName != null && !result.localName.equalsIgnoreCase("")) {
                    ++fieldCount;
                }

                // Every listed UUID counts as one field, matching the loop below that writes one
                // field per UUID.
                if(result.serviceUuids != null) {
                    fieldCount += result.serviceUuids.size();
                }

                if(result.txPowerLevel != 0) {
                    ++fieldCount;
                }

                if(result.serviceData != null) {
                    fieldCount += result.serviceData.size();
                }

                if(result.manufacturerData != null) {
                    fieldCount += result.manufacturerData.size();
                }

                // The field count goes out as a single byte, so more than 255 fields wraps.
                dataOutputStream.writeByte(fieldCount);
                dataOutputStream.writeByte(1);
                dataOutputStream.writeShort(2);
                // rssi is written as its absolute value, so -70 becomes 70 and the sign is not
                // carried.
                dataOutputStream.writeShort(Math.abs(result.rssi));
                if(result.deviceName != null && !result.deviceName.equalsIgnoreCase("")) {
                    dataOutputStream.writeByte(9);
                    dataOutputStream.writeShort(result.deviceName.length());
                    // writeBytes emits the low 8 bits of each char, which is why the length
                    // written is the char count.
                    dataOutputStream.writeBytes(result.deviceName);
                }

                if(result.localName != null && !result.localName.equalsIgnoreCase("")) {
                    dataOutputStream.writeByte(2);
                    dataOutputStream.writeShort(result.localName.length());
                    dataOutputStream.writeBytes(result.localName);
                }

                if(result.serviceUuids != null) {
                    for (ParcelUuid uuid : result.serviceUuids) {
                        UuidBytes uuidBytes = new UuidBytes(uuid);
                        int uuidLength = uuidBytes.getLength();
                        dataOutputStream.writeByte(3);
                        dataOutputStream.writeShort(uuidLength);
                        dataOutputStream.write(uuidBytes.getBytes());
                    }
                }

                if(result.txPowerLevel != 0) {
                    dataOutputStream.writeByte(4);
                    dataOutputStream.writeShort(1);
                    // The cast keeps only the low 8 bits of the level.
                    dataOutputStream.writeByte((byte) result.txPowerLevel);
                }

                if(result.manufacturerData != null) {
                    for(int index = 0; index < result.manufacturerData.size(); ++index) {
                        byte[] manufacturerId = ByteArrayHelper.shortToBytes((short) result.manufacturerData.keyAt(index));
                        byte[] data = result.manufacturerData.valueAt(index);
                        // The id bytes are reversed before writing, so their order in the output
                        // is the opposite of what shortToBytes returns.
                        ByteArrayHelper.reverse(manufacturerId);
                        dataOutputStream.writeByte(5);
                        dataOutputStream.writeShort(manufacturerId.length + data.length);
                        dataOutputStream.write(manufacturerId);
                        dataOutputStream.write(data);
                    }
                }

                if(result.serviceData != null && result.serviceData.keySet() != null) {
                    for (ParcelUuid uuid : result.serviceData.keySet()) {
                        UuidBytes uuidBytes = new UuidBytes(uuid);
                        int uuidLength = uuidBytes.getLength();
                        int dataLength = result.serviceData.get(uuid).length;
                        // The type byte depends on the UUID's size; see serviceDataType.
                        dataOutputStream.writeByte(serviceDataType(uuidLength));
                        dataOutputStream.writeShort(uuidLength + dataLength);
                        dataOutputStream.write(uuidBytes.getBytes());
                        dataOutputStream.write(result.serviceData.get(uuid));
                    }
                }
            }

            // A mismatch means computeLength and this write path disagree; the bytes are still
            // returned with the header length taken from computeLength.
            if(dataOutputStream.size() != computedLength) {
                Log.alwaysWarn(this.getClass().getName()," We only send " + dataOutputStream.size() + "/" + computedLength + " bytes, something\'s wrong!");
            }

            dataOutputStream.flush();
            dataOutputStream.close();
        } catch (IOException e) {
            return null;
        }

        this.count = computedLength;
        return byteStream.toByteArray();
    }

    public int getResultCount() {
        return this.results == null?0:this.results.size();
    }
}
