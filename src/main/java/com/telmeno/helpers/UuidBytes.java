package com.telmeno.helpers;

import android.os.ParcelUuid;

import com.telmeno.advertising.ByteArrayHelper;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A Bluetooth UUID in its shortest form: 2 or 4 bytes when it is built on the Bluetooth base UUID, 16 bytes otherwise
 * (big-endian).
 */
public class UuidBytes {
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;
    private static final long BASE_UUID_MSB = 0x0000000000001000L;

    private final byte[] bytes;

    public UuidBytes(ParcelUuid parcelUuid) {
        UUID uuid = parcelUuid.getUuid();
        long msb = uuid.getMostSignificantBits();
        long lsb = uuid.getLeastSignificantBits();
        if (lsb == BASE_UUID_LSB && (msb & 0xFFFFFFFFL) == BASE_UUID_MSB) {
            long shortUuid = msb >>> 32;
            if (shortUuid <= 0xFFFFL) {
                bytes = ByteArrayHelper.shortToBytes((short) shortUuid);
            } else {
                bytes = ByteArrayHelper.intToBytes((int) shortUuid);
            }
        } else {
            bytes = ByteBuffer.allocate(16).putLong(msb).putLong(lsb).array();
        }
    }

    public int getLength() {
        return bytes.length;
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    /**
     * Expands a 2, 4 or 16 byte (big-endian) UUID into a full UUID.
     */
    public static ParcelUuid fromBytes(byte[] uuidBytes) {
        ByteBuffer buffer = ByteBuffer.wrap(uuidBytes);
        switch (uuidBytes.length) {
            case 2:
                return new ParcelUuid(new UUID(((long) (buffer.getShort() & 0xFFFF) << 32) | BASE_UUID_MSB, BASE_UUID_LSB));
            case 4:
                return new ParcelUuid(new UUID(((buffer.getInt() & 0xFFFFFFFFL) << 32) | BASE_UUID_MSB, BASE_UUID_LSB));
            case 16:
                return new ParcelUuid(new UUID(buffer.getLong(), buffer.getLong()));
            default:
                throw new IllegalArgumentException("uuid length: " + uuidBytes.length);
        }
    }
}
