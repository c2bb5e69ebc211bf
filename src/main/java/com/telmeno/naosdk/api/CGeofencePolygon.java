package com.telmeno.naosdk.api;

import java.util.ArrayList;

/** Polygon of a geofence, as the NAO service reports it: its corners, or its centre and radius (metres) for a circle. */
public final class CGeofencePolygon {
    public CGeofencePolygon(
            int id,
            String name,
            ArrayList<Double> latitudes,
            ArrayList<Double> longitudes,
            double radius) {
        this.id = id;
        this.name = name;
        this.latitudes = latitudes;
        this.longitudes = longitudes;
        this.radius = radius;
    }

    final int id;
    final String name;
    final ArrayList<Double> latitudes;
    final ArrayList<Double> longitudes;
    final double radius;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Double> getLatitudes() {
        return latitudes;
    }

    public ArrayList<Double> getLongitudes() {
        return longitudes;
    }

    public double getRadius() {
        return radius;
    }

    @Override
    public String toString() {
        return "CGeofencePolygon{"
                + "id=" + id + ","
                + "name=" + name + ","
                + "latitudes=" + latitudes + ","
                + "longitudes=" + longitudes + ","
                + "radius=" + radius
                + "}";
    }
}
