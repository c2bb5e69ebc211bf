package com.telmeno.naosdk.api;

public final class GeofencePDB {
    public GeofencePDB(
            String name,
            double lat,
            double lon,
            float radius) {
        this.name = name;
        this.lat = lat;
        this.lon = lon;
        this.radius = radius;
    }

    final String name;
    final double lat;
    final double lon;
    final float radius;

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public String toString() {
        return "GeofencePDB{"
                + "name=" + name + ","
                + "lat=" + lat + ","
                + "lon=" + lon + ","
                + "radius=" + radius
                + "}";
    }
}
