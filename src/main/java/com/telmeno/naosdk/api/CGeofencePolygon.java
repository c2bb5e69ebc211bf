package com.telmeno.naosdk.api;

/** Polygon of a geofence, as the NAO service reports it. */
public final class CGeofencePolygon {
    public CGeofencePolygon() {
    }

    @Override
    public String toString() {
        return "CGeofencePolygon{}";
    }
}
