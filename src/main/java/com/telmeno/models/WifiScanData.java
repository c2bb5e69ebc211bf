/*
 * Gathers Wi-Fi access points from scan results into a set that is ordered and deduplicated by
 * BSSID, along with the scan's timestamp and elapsed time. toBytes packs them into a compact
 * big-endian record. writeToParcel and readFromParcel move them between Android components, and
 * those two must keep the same field order. clear empties the set and zeroes the times between
 * scans.
 */
package com.telmeno.models;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class WifiScanData extends Batch
  implements Parcelable
{
  /**
   * Required by Parcelable; it rebuilds an instance through the Parcel constructor.
   */
  public static final Parcelable.Creator<WifiScanData> CREATOR = new Parcelable.Creator()
  {
    public WifiScanData createFromParcel(Parcel parcel)
    {
      return new WifiScanData(parcel);
    }

    public WifiScanData[] newArray(int size)
    {
      return new WifiScanData[size];
    }
  };
  static final int classHash = WifiScanData.class.hashCode();
  /**
   * The TreeSet uses AccessPoint.compareTo, so results with the same BSSID count as one, and the
   * first one added is kept.
   */
  private TreeSet<AccessPoint> accessPoints = new TreeSet();
  private long elapsedTime;
  private String label;
  private long timestamp;

  public WifiScanData()
  {
    reset();
  }

  /**
   * this() runs reset first, so the label ends up empty because the parcel carries no label.
   */
  public WifiScanData(Parcel parcel)
  {
    this();
    readFromParcel(parcel);
  }

  /**
   * Maps a frequency in MHz to a channel number by band. For example, 2437 gives round(0.2 × 30) =
   * 6, 5200 gives 20/20 × 4 + 36 = 40, 5600 gives 100 + 100/5 = 120, and anything above 5805 gives
   * 0.
   */
  public static int frequencyToChannel(int frequency)
  {
    if (frequency <= 2412)
      return 1;
    if (frequency <= 2474)
      return Math.round(0.2F * (frequency - 2407));
    if (frequency <= 2484)
      return 14;
    if (frequency <= 5180)
      return 36;
    if (frequency <= 5320)
      return (frequency - 5180) / 20 * 4 + 36;
    if (frequency <= 5500)
      return 100;
    if (frequency <= 5805)
      return 100 + (frequency - 5500) / 5;
    return 0;
  }

  /**
   * Returns null when capabilities is null. Otherwise it returns the last listed type found in the
   * string, or "Open" if none matches.
   */
  public static String getSecurityType(ScanResult scanResult)
  {
    if (scanResult.capabilities == null)
      return null;
    String capabilities = scanResult.capabilities;
    String[] types = { "WEP", "WPA", "WPA2" };
    // checked from the last entry down, so "WPA2" wins over "WPA"
    for (int i = types.length - 1; i >= 0; i--)
    {
      if (capabilities.contains(types[i]))
        return types[i];
    }
    return "Open";
  }

  /**
   * Reads fields in the exact order writeToParcel wrote them: timestamp, elapsed time, count, then
   * five values per access point.
   */
  private void readFromParcel(Parcel parcel)
  {
    this.accessPoints.clear();
    this.timestamp = parcel.readLong();
    this.elapsedTime = parcel.readLong();
    int count = parcel.readInt();
    for (int i = 0; ; i++)
    {
      if (i >= count)
        return;
      AccessPoint accessPoint = new AccessPoint();
      accessPoint.ssid = parcel.readString();
      accessPoint.bssid = parcel.readString();
      accessPoint.level = parcel.readInt();
      accessPoint.channel = parcel.readInt();
      accessPoint.security = parcel.readInt();
      this.accessPoints.add(accessPoint);
    }
  }

  private void reset()
  {
    this.timestamp = 0L;
    this.elapsedTime = 0L;
    this.accessPoints.clear();
    this.label = "";
  }

  public int getAccessPointCount()
  {
    return this.accessPoints.size();
  }

  /**
   * Iterates in ascending BSSID order, since the set sorts by compareTo.
   */
  public Iterator<WifiScanData.AccessPoint> getAccessPoints()
  {
    return this.accessPoints.iterator();
  }

  public void clear()
  {
    this.label = "";
    this.timestamp = 0L;
    this.elapsedTime = 0L;
    this.accessPoints.clear();
  }

  /**
   * Adds to whatever is already held, so call clear first for a fresh scan. A null list leaves the
   * set and both times untouched.
   */
  public void addScanResults(List<ScanResult> scanResults, long timestamp, long elapsedTime)
  {
    if (scanResults != null)
    {
      for (int i = 0; i < scanResults.size(); i++)
        this.accessPoints.add(new AccessPoint(scanResults.get(i)));
      this.timestamp = timestamp;
      this.elapsedTime = elapsedTime;
    }
  }

  public byte[] toBytes()
  {
    // The capacity is only a size hint for the stream. The 12 covers the 8-byte elapsed time and
    // the 4-byte count.
    int capacity = 0;
    if (this.accessPoints != null)
      capacity = 51 * this.accessPoints.size();
    capacity += 12;
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(capacity);
    DataOutputStream out = new DataOutputStream(byteStream);
    try
    {
      // Only elapsedTime is written here; timestamp stays out of the record.
      out.writeLong(this.elapsedTime);
      if (this.accessPoints != null)
      {
        out.writeInt(this.accessPoints.size());
        Iterator<AccessPoint> iterator = getAccessPoints();
        while (iterator.hasNext())
        {
          AccessPoint accessPoint = iterator.next();
          if (!(accessPoint instanceof AccessPoint))
            continue;
          // Each entry is written as the BSSID bytes with no length prefix, the SSID length and
          // bytes, the channel as one byte, the level as its absolute value (so -67 becomes 67),
          // and security as one byte.
          out.writeBytes(accessPoint.bssid);
          // SSIDs are cut to 32 characters
          if (accessPoint.ssid.length() > 32)
            accessPoint.ssid = accessPoint.ssid.substring(0, 32);
          // The truncation above changes the stored ssid itself, not just the record.
          out.writeShort(accessPoint.ssid.length());
          out.writeBytes(accessPoint.ssid);
          out.writeByte(accessPoint.channel);
          out.writeShort(Math.abs(accessPoint.level));
          out.writeByte(accessPoint.security);
        }
      }
      else
      {
        out.writeInt(0);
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

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // The count is written before the entries so readFromParcel knows how many to read.
    parcel.writeLong(this.timestamp);
    parcel.writeLong(this.elapsedTime);
    parcel.writeInt(getAccessPointCount());
    Iterator<AccessPoint> iterator = this.accessPoints.iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      AccessPoint accessPoint = iterator.next();
      parcel.writeString(accessPoint.ssid);
      parcel.writeString(accessPoint.bssid);
      parcel.writeInt(accessPoint.level);
      parcel.writeInt(accessPoint.channel);
      parcel.writeInt(accessPoint.security);
    }
  }

  /**
   * This is an inner class, so each instance belongs to an enclosing WifiScanData. equals,
   * hashCode and compareTo all use only bssid, which keeps the set consistent.
   */
  public class AccessPoint
    implements Comparable
  {
    public String bssid;
    public int channel;
    public int frequency;
    public int level;
    public int security;
    public String ssid;

    public AccessPoint()
    {
      reset();
    }

    public AccessPoint(ScanResult scanResult)
    {
      reset();
      setScanResult(scanResult);
    }

    private void reset()
    {
      this.channel = 0;
      this.frequency = 0;
      this.ssid = "";
      this.bssid = "";
      this.level = 0;
      // Security 2 is the same value setScanResult uses when no capabilities are known.
      this.security = 2;
    }

    public int compareByBssid(WifiScanData.AccessPoint other)
    {
      return this.bssid.compareTo(other.bssid);
    }

    @Override
    public boolean equals(Object other)
    {
      return (other instanceof AccessPoint) && this.bssid.equals(((AccessPoint)other).bssid);
    }

    @Override
    public int hashCode()
    {
      return this.bssid.hashCode();
    }

    public void setScanResult(ScanResult scanResult)
    {
      // A null result leaves the reset defaults in place.
      if (scanResult != null)
      {
        this.frequency = scanResult.frequency;
        this.channel = WifiScanData.frequencyToChannel(scanResult.frequency);
        this.ssid = scanResult.SSID;
        // Colons are removed and 12 characters kept, so "aa:bb:cc:dd:ee:ff" becomes
        // "aabbccddeeff".
        this.bssid = scanResult.BSSID.replaceAll(":", "").substring(0, 12);
        this.level = scanResult.level;
        // 2: no capabilities, 1: secured, 0: open
        this.security = WifiScanData.getSecurityType(scanResult) == null ? 2
            : !WifiScanData.getSecurityType(scanResult).contains("Open") ? 1 : 0;
      }
    }

    @Override
    public int compareTo(Object other)
    {
      return compareByBssid((WifiScanData.AccessPoint)other);
    }
  }
}
