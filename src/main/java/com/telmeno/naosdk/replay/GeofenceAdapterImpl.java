/*
 * Replays geofence alerts read from alerts_emulator.json, one every three seconds after a
 * three-second delay. start loads the list, sets index to 0 and starts the Timer. AlertTask then
 * fires the alert at index, wraps back to 0 after the last one, and calls stop once index is
 * negative. Listener callbacks are posted to the main-thread handler. stop shares the object lock
 * with AlertTask, so a tick never sees a half-reset state.
 */
package com.telmeno.naosdk.replay;

import android.content.ContextWrapper;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOServiceManager;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOGeofencingListener;
import com.telmeno.naosdk.api.external.NaoAlert;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class GeofenceAdapterImpl extends GeofenceAdapter<NAOGeofencingListener>
{
  private List<NaoAlert> alerts;

  public GeofenceAdapterImpl(NAOGeofencingListener listener, ContextWrapper contextWrapper)
  {
    super(listener, contextWrapper);
  }

  @Override
  public int getDelay()
  {
    return 3000;
  }

  @Override
  public String getFileName()
  {
    return "alerts_emulator.json";
  }

  @Override
  protected TimerTask createTask()
  {
    return new AlertTask();
  }

  @Override
  public synchronized void stop()
  {
    cancelTimer();
    this.running = false;
    this.index = -1;
    this.alerts = null;
  }

  public void reportError(final String message)
  {
    // The posted task checks the listener again because it runs later, on the main thread.
    Runnable errorTask = new Runnable()
    {
      @Override
      public void run()
      {
        if (listener != null)
          listener.onError(NAOERRORCODE.GENERIC_ERROR, message);
      }
    };
    this.handler.post(errorTask);
    Log.alwaysError(getClass().getName(), message);
  }

  /**
   * Replaces the list built in start, and any exception gives false.
   */
  public boolean loadAlerts()
  {
    try
    {
      this.alerts = INAOServiceManager.parseAlertsFromFile(this.filePath);
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
  }

  @Override
  public int getPeriod()
  {
    return 3000;
  }

  public void fireNextAlert()
  {
    if (this.listener == null)
      return;
    // Takes the current alert and advances index. With a null listener nothing fires and index
    // stays put.
    final NaoAlert alert = this.alerts.get(this.index++);
    Log.restricted("Fire alert ", alert.getName());
    Runnable fireTask = new Runnable()
    {
      @Override
      public void run()
      {
        if (listener != null)
          listener.onFireNaoAlert(alert);
      }
    };
    this.handler.post(fireTask);
  }

  @Override
  public boolean start()
  {
    if (this.running)
    {
      reportError("ERROR : cannot start replay (object already in use)");
      Log.alwaysError(getClass().getName(), "ERROR : cannot start replay (object already in use)");
      return false;
    }
    this.alerts = new ArrayList();
    if (!loadAlerts())
    {
      reportError("ERROR : cannot read alerts file");
      return false;
    }
    this.index = 0;
    if (!startTimer())
    {
      this.index = -1;
      this.alerts = null;
      return false;
    }
    this.running = true;
    Log.restricted(getClass().getName(), "Replay of file " + this.filePath + " has started");
    return true;
  }

  public int getAlertCount()
  {
    return this.alerts.size();
  }

  public class AlertTask extends TimerTask
  {
    @Override
    public void run()
    {
      // With three alerts, the first three ticks fire alerts 0, 1 and 2, the fourth only resets
      // index to 0, and the fifth fires alert 0 again. Each round therefore takes four ticks, or
      // twelve seconds, and an empty list never fires anything.
      synchronized (GeofenceAdapterImpl.this)
      {
        // The index test comes first, so getAlertCount is not reached once stop has set the list
        // to null.
        if ((GeofenceAdapterImpl.this.index >= 0) && (GeofenceAdapterImpl.this.index < GeofenceAdapterImpl.this.getAlertCount()))
          GeofenceAdapterImpl.this.fireNextAlert();
        else if (GeofenceAdapterImpl.this.index >= 0)
          // all alerts fired: start over from the first one
          GeofenceAdapterImpl.this.index = 0;
        else
          GeofenceAdapterImpl.this.stop();
      }
    }
  }
}
