/*
 * Holds the latest location fix with its timestamp and packs it into a big-endian byte record for
 * a batch. setLocation always replaces both fields together. toBytes writes the timestamp, the
 * provider name, then the scaled position, accuracy, speed and bearing, in a fixed order that any
 * reader must follow.
 */
package com.telmeno.models;

import android.location.Location;
import android.location.LocationManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LocationPacket extends Batch
{
  private Location location = new Location(LocationManager.NETWORK_PROVIDER);
  private long timestamp;

  /**
   * A null location resets the field to a fresh network-provider Location with timestamp 0, so no
   * stale fix survives. Otherwise the given object is stored by reference.
   */
  public void setLocation(long timestamp, Location location)
  {
    this.location = new Location(LocationManager.NETWORK_PROVIDER);
    this.timestamp = 0L;
    if (location != null)
    {
      this.location = location;
      this.timestamp = timestamp;
    }
  }

  public byte[] toBytes()
  {
    // 24 is only a starting size and the stream grows as needed. The method returns null if
    // writing fails.
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(24);
    DataOutputStream out = new DataOutputStream(byteStream);
    try
    {
      out.writeLong(this.timestamp);
      if (this.location != null)
      {
        // The provider length is its char count, and writeBytes keeps only the low byte of each
        // char.
        out.writeShort(this.location.getProvider().length());
        out.writeBytes(this.location.getProvider());
        // Degrees are stored as millionths, so a latitude of 12.345678 becomes 12345678. Altitude
        // is stored in thousandths, and accuracy in quarters truncated, so 2.6 becomes 10.
        out.writeInt((int)Math.round(1000000.0D * this.location.getLatitude()));
        out.writeInt((int)Math.round(1000000.0D * this.location.getLongitude()));
        out.writeInt((int)Math.round(1000.0D * this.location.getAltitude()));
        out.writeShort((int)(4.0D * this.location.getAccuracy()));
        out.writeShort((int)(4.0F * 0.0F));
        // 65535 marks a missing speed or bearing
        out.writeShort((int)(this.location.hasSpeed() ? 100.0F * this.location.getSpeed() : 65535.0F));
        // Speed and bearing are stored in hundredths, so a bearing of 90.5 becomes 9050.
        out.writeShort((int)(this.location.hasBearing() ? 100.0F * this.location.getBearing() : 65535.0F));
      }
      else
      {
        out.writeShort(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeShort(0);
        out.writeShort(0);
      }
      out.flush();
      out.close();
    }
    catch (IOException e)
    {
      return null;
    }
    return byteStream.toByteArray();
  }
}
