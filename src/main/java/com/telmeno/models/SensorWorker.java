/*
 * Base for sensor proxies that run on their own thread, where subclasses supply startSensor and
 * stopSensor. onStateChanged turns a requested mode into a start or a stop. run() counts
 * looperReady down once its looper is set, and awaitLooper blocks callers until then.
 */
package com.telmeno.models;

import android.content.ContextWrapper;
import android.os.Looper;
import android.util.Log;

import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.ISensorProxy;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class SensorWorker extends ISensorProxy
  implements Runnable
{
  protected ContextWrapper context = null;
  protected int mode = 1;
  protected ISensorObserver observer;
  protected Looper looper;
  protected boolean running = false;
  protected int sensorState;
  protected int state = -1;
  protected Thread thread;
  // counted down by run() once the looper thread is set up
  protected final CountDownLatch looperReady = new CountDownLatch(1);

  public abstract void stopSensor();

  /** Waits until run() has set the looper thread up: a sensor used as soon as it is made would miss its requests. */
  protected void awaitLooper()
  {
    try {
      // Waits at most five seconds. The result of await is ignored, so on a timeout the caller
      // goes on without the looper.
      this.looperReady.await(5, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      // Restores the interrupt flag so callers further up can still see it.
      Thread.currentThread().interrupt();
    }
  }

  /**
   * A start happens only when mode is non-zero and requestedMode is 0, and a stop only when mode
   * is not 1 and requestedMode is 1. Both cases record newState first, and mode itself is not
   * changed here.
   */
  public void onStateChanged(int requestedMode, int newState)
  {
    if (newState == 1)
      this.running = true;
    if ((this.mode != 0) && (requestedMode == 0))
    {
      this.state = newState;
      startSensor();
    }
    while ((this.mode == 1) || (requestedMode != 1))
      return;
    this.state = newState;
    stopSensor();
  }

  public void setObserver(ISensorObserver observer)
  {
    this.observer = observer;
  }

  public abstract boolean startSensor();

  public void stopLooper()
  {
    // Does nothing until a looper has been assigned.
    if (this.looper != null)
    {
      Log.d("SdkSensor", "Looper quit");
      this.looper.quit();
    }
  }

  /**
   * Power mode requests are ignored.
   */
  @Override
  public void setPowerMode(TSENSORPOWERMODE powerMode)
  {
  }
}
