/*
 * Immutable record of one beacon reading: a timestamp, a BSSID held as a long and an integer RSSI,
 * with getters and a toString.
 */
package com.telmeno.naosdk.api;

public final class LoggerBeaconData {
    public LoggerBeaconData(
            long timestamp,
            long bssid,
            int rssi) {
        this.timestamp = timestamp;
        this.bssid = bssid;
        this.rssi = rssi;
    }

    /**
     * Final and package-private, so a reading cannot change after construction.
     */
    final long timestamp;
    final long bssid;
    final int rssi;

    public long getBssid() {
        return bssid;
    }

    public int getRssi() {
        return rssi;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "LoggerBeaconData{"
                + "timestamp=" + timestamp + ","
                + "bssid=" + bssid + ","
                + "rssi=" + rssi
                + "}";
    }
}
