/*
 * Base for replaying recorded data from a file on a fixed-rate Timer. Subclasses name the file and
 * supply the delay, the period and the task. index tracks the next item that the task delivers.
 */
package com.telmeno.naosdk.replay;

import android.content.ContextWrapper;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public abstract class GeofenceAdapter<ExternalClient>
{
  protected int index;
  ExternalClient listener;
  protected Handler handler;
  protected String filePath;
  protected boolean running;
  protected Timer timer;

  public GeofenceAdapter(ExternalClient listener, ContextWrapper contextWrapper)
  {
    // The replay file sits in the app's external files directory, under ".nao".
    File externalFilesDir = contextWrapper.getExternalFilesDir(".nao");
    // Listener callbacks posted to this handler run on the main thread, not on the Timer thread.
    this.handler = new Handler(contextWrapper.getApplicationContext().getMainLooper());
    this.running = false;
    this.filePath = new File(externalFilesDir, getFileName()).getAbsolutePath();
    Log.d(getClass().getName(), "emulation file path " + this.filePath);
    this.listener = listener;
  }

  abstract protected TimerTask createTask();

  abstract public int getDelay();

  abstract public int getPeriod();

  abstract public String getFileName();

  abstract public boolean start();

  abstract public void stop();

  protected void cancelTimer()
  {
    if (this.timer != null)
      this.timer.cancel();
  }

  protected boolean startTimer()
  {
    // A new Timer is made on each start because a cancelled Timer cannot schedule again. The delay
    // and period are in milliseconds.
    this.timer = new Timer();
    this.timer.scheduleAtFixedRate(createTask(), getDelay(), getPeriod());
    return true;
  }
}
