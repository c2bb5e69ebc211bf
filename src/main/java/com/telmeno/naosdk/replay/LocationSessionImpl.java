/*
 * Replays a track from nao.kml as location fixes, one per second after a one-second delay. start
 * parses the whole file, then sets index to 0 and starts the Timer. LocationTask delivers the
 * point at index as a LocationFix, reports the fix as available whenever index is 0, loops back
 * after the last point, and stops once index is negative. cancelTimer also reports the fix as
 * unavailable, so the client hears of every cancel.
 */
package com.telmeno.naosdk.replay;

import android.content.ContextWrapper;
import android.location.Location;

import com.telmeno.helpers.KmlParser;
import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOLocationClient;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;

import java.util.TimerTask;

public class LocationSessionImpl extends GeofenceAdapter<INAOLocationClient>
{
  private KmlParser parser;

  public LocationSessionImpl(INAOLocationClient client, ContextWrapper contextWrapper)
  {
    super(client, contextWrapper);
  }

  @Override
  public int getDelay()
  {
    return 1000;
  }

  @Override
  public String getFileName()
  {
    return "nao.kml";
  }

  @Override
  protected TimerTask createTask()
  {
    return new LocationTask();
  }

  @Override
  public synchronized void stop()
  {
    cancelTimer();
    this.running = false;
    this.index = -1;
    this.parser = null;
  }

  @Override
  public int getPeriod()
  {
    return 1000;
  }

  @Override
  public boolean start()
  {
    KmlParser parser = new KmlParser();
    // The file is parsed before the running check, so a bad file is reported even during a replay.
    // Both errors reach the client directly on the calling thread, not through the handler.
    if (!parser.parseFile(this.filePath))
    {
      this.listener.onError(NAOERRORCODE.GENERIC_ERROR, "ERROR : cannot read KML file");
      Log.alwaysError(getClass().getName(), "ERROR : cannot read KML file");
      return false;
    }
    if (this.running)
    {
      this.listener.onError(NAOERRORCODE.GENERIC_ERROR, "ERROR : cannot start replay (object already in use)");
      Log.alwaysError(getClass().getName(), "ERROR : cannot start replay (object already in use)");
      return false;
    }
    // The parser is stored only after both checks pass.
    this.parser = parser;
    this.index = 0;
    if (!startTimer())
    {
      this.index = -1;
      this.parser = null;
      return false;
    }
    this.running = true;
    Log.restricted(getClass().getName(), "Replay of file " + this.filePath + " has started");
    return true;
  }

  @Override
  protected void cancelTimer()
  {
    super.cancelTimer();
    if (this.listener != null)
      this.listener.onStatusChanged(TNAOFIXSTATUS.NAO_FIX_UNAVAILABLE);
  }

  public class LocationTask extends TimerTask
  {
    @Override
    public void run()
    {
      synchronized (LocationSessionImpl.this)
      {
        // With N points, the ticks at index 0 to N-1 deliver them, and the next tick resets index
        // to 0 without a fix. The one after that reports the fix available again and sends the
        // first point, so each loop takes N + 1 seconds.
        if (LocationSessionImpl.this.index == 0)
          LocationSessionImpl.this.listener.onStatusChanged(TNAOFIXSTATUS.NAO_FIX_AVAILABLE);
        if ((LocationSessionImpl.this.index >= 0) && (LocationSessionImpl.this.index < LocationSessionImpl.this.parser.getLocationCount()))
        {
          // A null listener skips the tick without advancing index.
          if (LocationSessionImpl.this.listener == null)
            return;
          Location location = LocationSessionImpl.this.parser.getLocation(LocationSessionImpl.this.index++);
          // Each point's time is set to now, so replayed fixes carry the current clock.
          location.setTime(System.currentTimeMillis());
          double latitude = location.getLatitude();
          double longitude = location.getLongitude();
          double altitude = location.getAltitude();
          Log.restricted("Nao location", "(lat,lon,alt) = " + latitude + " , " + longitude + " , " + altitude);
          // LocationFix takes longitude before latitude here.
          LocationFix locationFix = new LocationFix(location.getTime(), location.getLongitude(), location.getLatitude(), location.getAltitude(), location.getAccuracy(), location.getBearing(), true);
          LocationSessionImpl.this.listener.onNewLocation(locationFix);
          return;
        }
        if (LocationSessionImpl.this.index >= 0)
        {
          // end of the track: replay it from the start
          LocationSessionImpl.this.index = 0;
          return;
        }
        // A negative index means stop was called. The client is told the fix is unavailable before
        // the Timer is cancelled.
        if (LocationSessionImpl.this.listener != null)
          LocationSessionImpl.this.listener.onStatusChanged(TNAOFIXSTATUS.NAO_FIX_UNAVAILABLE);
        LocationSessionImpl.this.stop();
      }
    }
  }
}
