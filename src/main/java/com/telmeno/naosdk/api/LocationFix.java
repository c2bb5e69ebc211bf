/*
 * Immutable position fix holding a time, x, y and z coordinates, horizontal accuracy, heading and
 * an on-graph flag, with getters and a toString that lists every field.
 */
package com.telmeno.naosdk.api;

public final class LocationFix {
    public LocationFix(
            long time,
            double x,
            double y,
            double z,
            double hrzAccuracy,
            double heading,
            boolean isOnGraph) {
        this.time = time;
        this.x = x;
        this.y = y;
        this.z = z;
        this.hrzAccuracy = hrzAccuracy;
        this.heading = heading;
        this.isOnGraph = isOnGraph;
    }

    /**
     * The fields are final and package-private, so code in this package reads them directly while
     * other code uses the getters.
     */
    final long time;
    final double x;
    final double y;
    final double z;
    final double hrzAccuracy;
    final double heading;
    final boolean isOnGraph;

    public double getHeading() {
        return heading;
    }

    public double getHrzAccuracy() {
        return hrzAccuracy;
    }

    public boolean getIsOnGraph() {
        return isOnGraph;
    }

    public long getTime() {
        return time;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    @Override
    public String toString() {
        // Fields appear in constructor order, separated by commas, for example
        // "LocationFix{time=5,x=1.0,y=2.0,...}".
        return "LocationFix{"
                + "time=" + time + ","
                + "x=" + x + ","
                + "y=" + y + ","
                + "z=" + z + ","
                + "hrzAccuracy=" + hrzAccuracy + ","
                + "heading=" + heading + ","
                + "isOnGraph=" + isOnGraph
                + "}";
    }
}
