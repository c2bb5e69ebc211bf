package com.telmeno.naosdk.api.external;

/** Geofence of a site, as the NAO service reports it. */
public final class NAOGeofenceData {
    public NAOGeofenceData() {
    }

    @Override
    public String toString() {
        return "NAOGeofenceData{}";
    }
}
