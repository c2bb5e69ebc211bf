/*
 * Plain holder for one sensor reading: a timestamp, three-axis vectors, and heading, pitch and
 * roll angles, serialized by SensorBatch.
 */
package com.telmeno.models;

public class SensorSample {
    public long timestamp = 0L;
    public float[] position = new float[3];
    public float[] velocity = new float[3];
    public float[] acceleration = new float[3];
    public float[] gyroscope = new float[3];
    public float[] magneticField = new float[3];
    public float[] orientation = new float[3];
    public float heading = 0.0F;
    public float pitch = 0.0F;
    public float roll = 0.0F;

    public SensorSample() {
    }

    /**
     * Deep copy: the arrays are cloned, so later changes to the source's arrays do not reach the
     * copy.
     */
    public SensorSample(SensorSample other) {
        timestamp = other.timestamp;
        position = other.position.clone();
        velocity = other.velocity.clone();
        acceleration = other.acceleration.clone();
        gyroscope = other.gyroscope.clone();
        magneticField = other.magneticField.clone();
        orientation = other.orientation.clone();
        heading = other.heading;
        pitch = other.pitch;
        roll = other.roll;
    }
}
