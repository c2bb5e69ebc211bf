/*
 * Serializes buffered motion-sensor samples into a fixed-size binary record. The record holds one
 * flag byte saying which radios and features are enabled, a 16-bit sample count, then 80 bytes per
 * sample. Values are scaled to fixed-point integers before writing. Samples are only appended, and
 * the disabled flags are set independently and read each time toBytes runs.
 */
package com.telmeno.models;

import com.telmeno.helpers.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class SensorBatch extends Batch {
    /**
     * Disabled flags are inverted when packed: a set bit in the flag byte means enabled.
     */
    private boolean gpsDisabled = false;
    private boolean wifiDisabled = false;
    private boolean bluetoothDisabled = false;
    private boolean cellDisabled = false;
    private boolean sleepDisabled = false;
    private int lastByteLength = 0;
    private long lastTimestamp = 0L;
    private Vector<SensorSample> samples = new Vector<SensorSample>();

    public SensorBatch() {
    }

    public int sampleCount() {
        return this.samples == null ? 0 : this.samples.size();
    }

    public void addSample(SensorSample sample) {
        this.samples.add(sample);
        this.lastTimestamp = sample.timestamp;
    }

    public void setGpsDisabled(boolean gpsDisabled) {
        this.gpsDisabled = gpsDisabled;
    }

    public void setWifiDisabled(boolean wifiDisabled) {
        this.wifiDisabled = wifiDisabled;
    }

    public void setBluetoothDisabled(boolean bluetoothDisabled) {
        this.bluetoothDisabled = bluetoothDisabled;
    }

    public void setCellDisabled(boolean cellDisabled) {
        this.cellDisabled = cellDisabled;
    }

    public void setSleepDisabled(boolean sleepDisabled) {
        this.sleepDisabled = sleepDisabled;
    }

    public byte[] toBytes() {
        // Each sample takes 8 timestamp bytes, fifteen 4-byte ints and six 2-byte shorts, 80 bytes
        // in all; 3 header bytes are added.
        int computedLength = this.samples != null ? this.samples.size() * 80 : 0;
        computedLength = computedLength + 1 + 2;
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(computedLength);
        DataOutputStream dataOutputStream = new DataOutputStream(byteStream);

        // Bit 0 is gps, 1 bluetooth, 2 wifi, 3 sleep and 4 cell; everything on except wifi gives 1
        // + 2 + 8 + 16 = 27.
        int flags = 0
                + (gpsDisabled? 0 : 1)
                + ((bluetoothDisabled? 0 : 1) << 1)
                + ((wifiDisabled? 0 : 1) << 2)
                + ((sleepDisabled? 0 : 1) << 3)
                + ((cellDisabled? 0 : 1) << 4);

        try {
            dataOutputStream.writeByte(flags);
            // The count is written as a short, so more than 65535 samples keeps only the low 16
            // bits.
            dataOutputStream.writeShort(this.sampleCount());
            Iterator<SensorSample> iterator = this.samples.iterator();

            while(iterator.hasNext()) {
                SensorSample sample = iterator.next();
                dataOutputStream.writeLong(sample.timestamp);
                // Vector components are scaled by 10^7 and truncated toward zero, so 48.8566
                // becomes 488566000; magnitudes above about 214.75 saturate at the int limits.
                dataOutputStream.writeInt((int)(sample.position[0] * 1.0E7D));
                dataOutputStream.writeInt((int)(sample.position[1] * 1.0E7D));
                dataOutputStream.writeInt((int)(sample.position[2] * 1.0E7D));
                dataOutputStream.writeInt((int)(sample.acceleration[0] * 1.0E7D));
                dataOutputStream.writeInt((int)(sample.acceleration[1] * 1.0E7D));
                dataOutputStream.writeInt((int)(sample.acceleration[2] * 1.0E7D));
                dataOutputStream.writeInt((int)(sample.velocity[0] * 1.0E7D));
                dataOutputStream.writeInt((int)(sample.velocity[1] * 1.0E7D));
                dataOutputStream.writeInt((int)(sample.velocity[2] * 1.0E7D));
                dataOutputStream.writeInt((int)(sample.gyroscope[0] * 1.0E7D));
                dataOutputStream.writeInt((int)(sample.gyroscope[1] * 1.0E7D));
                dataOutputStream.writeInt((int)(sample.gyroscope[2] * 1.0E7D));
                dataOutputStream.writeInt((int)(sample.magneticField[0] * 1.0E7D));
                dataOutputStream.writeInt((int)(sample.magneticField[1] * 1.0E7D));
                dataOutputStream.writeInt((int)(sample.magneticField[2] * 1.0E7D));
                // Angles are scaled by 100 and written as 16 bits, so values above 327.67 wrap:
                // 359.5 becomes 35950 and reads back as -29586.
                dataOutputStream.writeShort((int)(sample.orientation[0] * 100.0D));
                dataOutputStream.writeShort((int)(sample.orientation[1] * 100.0D));
                dataOutputStream.writeShort((int)(sample.orientation[2] * 100.0D));
                dataOutputStream.writeShort((int)(sample.heading * 100.0D));
                dataOutputStream.writeShort((int)(sample.pitch * 100.0D));
                dataOutputStream.writeShort((int)(sample.roll * 100.0D));
            }

            if(dataOutputStream.size() != computedLength) {
                Log.alwaysWarn(this.getClass().getName()," We only send " + dataOutputStream.size() + "/" + computedLength + " bytes, something\'s wrong!");
            }

            dataOutputStream.flush();
            dataOutputStream.close();
        } catch (IOException e) {
            // On IOException the method returns null and lastByteLength keeps its previous value.
            return null;
        }

        this.lastByteLength = computedLength;
        return byteStream.toByteArray();
    }
}
