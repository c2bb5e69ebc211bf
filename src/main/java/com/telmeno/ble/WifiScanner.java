/*
 * Runs periodic Wi-Fi scans on its own looper thread and hands each batch of access-point results
 * to a batch listener and a sensor observer. Callers post numbered messages to a WifiHandler on
 * that thread, so startScanning, stopScanning and resetScanner run there one at a time, while
 * broadcast receivers registered during scanning feed scan and supplicant events back in. Each
 * scan is launched, a delayed message marks its results as due, and onScanComplete publishes the
 * gathered data, clears it and launches the next scan. sensorState (-1 failed, 0 initial, 1 ready,
 * 2 running), mode and the scanPending/resetPending flags are shared between the looper, the
 * receivers and outside callers. In optimized mode, saved networks stay disabled while scanning
 * and a telephony listener can force a Wi-Fi reset after a long loss of mobile data.
 */
package com.telmeno.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.ServiceFactory;
import com.telmeno.models.BatchListener;
import com.telmeno.models.SensorWorker;
import com.telmeno.models.WifiScanData;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;
import com.telmeno.naosdk.api.TSENSORTYPE;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WifiScanner extends SensorWorker
{
  private IntentFilter scanResultsFilter = null;
  private IntentFilter supplicantStateFilter = null;
  private IntentFilter networkStateFilter = null;
  private WifiManager wifiManager;
  private boolean wifiEnabled = false;
  /**
   * Set each time a batch is published; resetOnDataStall acts only when more than 6000 ms have
   * passed since then.
   */
  private long lastDataResetTime;
  private WifiScanData scanData = null;
  private WifiScanData lastScanData = null;
  private WifiManager.WifiLock wifiLock = null;
  private ScanResultReceiver scanResultReceiver = null;
  private SupplicantStateReceiver supplicantReceiver = null;
  private NetworkStateReceiver networkReceiver = null;
  /**
   * Start and end times of the current scan, passed to addScanResults with each result set.
   */
  private long lastScanEndTime;
  private long lastScanStartTime;
  private BatchListener scanListener = null;

  private ArrayList<WifiConfiguration> savedNetworks = null;

  private boolean optimized = false;
  private boolean networksDisabled = false;
  private String lastBssid = null;
  boolean reassociating = false;
  /**
   * Milliseconds from lastReconnectTime to the latest published batch; -1 until the first batch.
   * needsReset ignores its suggestion while this is under 10000 ms.
   */
  private long scanDuration = -1L;
  private long lastReconnectTime = 0L;
  /**
   * Set by message 1 once a scan's results are due; onScanComplete publishes only while it is set.
   */
  private boolean scanPending = false;
  /**
   * Keeps reset() from queuing a second reset message while one is waiting; cleared when the reset
   * runs or is cancelled.
   */
  private boolean resetPending = false;

  private boolean unusedFlag = false;
  /**
   * Static, so the flags are shared by every instance: while one is set, register() on any other
   * receiver of that kind does nothing.
   */
  private static boolean scanResultsRegistered;
  private static boolean supplicantRegistered;
  private static boolean networkStateRegistered;
  private WifiHandler collectorHandler;

  /**
   * A context of null marks the sensor as failed (-1), and checkWifiState then does nothing for
   * it.
   */
  public WifiScanner(ContextWrapper context, ISensorObserver observer, boolean optimized)
  {
    setObserver(observer);
    this.sensorState = 0;
    if (context == null) {
      this.sensorState = -1;
    }
    this.context = context;
    this.wifiManager = ((WifiManager)this.context.getSystemService("wifi"));
    this.optimized = optimized;
    // Gives the first scanDuration a starting point, so it is measured from construction until the
    // first reassociation.
    this.lastReconnectTime = System.currentTimeMillis();
    this.thread = new Thread(this);
    this.thread.setName("WS_Thread");
    this.thread.start();
    awaitLooper();
  }

  /**
   * Called once from run() on the looper thread and acts only while sensorState is still 0. If
   * Wi-Fi is off it tries to turn it on: success gives state 1 and failure gives -1. If Wi-Fi is
   * already on, the state stays 0 and startScanning promotes it to 1 later.
   */
  private synchronized void checkWifiState()
  {
    if (this.sensorState != 0) {
      return;
    }
    if (this.optimized) {
      PhoneStateListener listener = new PhoneStateListener() {
        public long lastDisconnectTime = 0L;
        public int lastDataState = 0;
        // resetScheduled is set when data comes back after a disconnect, so a stall reset fires at
        // most once for each recovery.
        public boolean resetScheduled = false;

        @Override
        public void onDataConnectionStateChanged(int state)
        {
          String dataState = "UNKNOWN";

          switch (state)
          {
          case TelephonyManager.DATA_DISCONNECTED:
            dataState = "DATA_DISCONNECTED";
            break;
          case TelephonyManager.DATA_CONNECTING:
            dataState = "DATA_CONNECTING";
            break;
          case TelephonyManager.DATA_CONNECTED:
            dataState = "DATA_CONNECTED";
            break;
          case TelephonyManager.DATA_SUSPENDED:
            dataState = "DATA_SUSPENDED";
          }

          Log.restricted(getClass().getName(), "Telephony Data state --> " + dataState);

          // Trace: CONNECTED arrives while lastDataState is DISCONNECTED, which sets
          // resetScheduled. A DISCONNECTED report at t=10 s records the time. A second
          // DISCONNECTED report at t=17 s is 7000 ms later, more than 6000, so resetOnDataStall
          // runs and the flag is cleared.
          if (state == TelephonyManager.DATA_DISCONNECTED)
          {
            if (this.lastDataState != TelephonyManager.DATA_DISCONNECTED) {
              this.lastDisconnectTime = System.currentTimeMillis();
            }
            else {
              long disconnTime = System.currentTimeMillis() - this.lastDisconnectTime;
              if ((disconnTime > 6000L) && (this.resetScheduled))
              {
                WifiScanner.this.resetOnDataStall();
                this.resetScheduled = false;
              }
            }
          }
          else if (this.lastDataState == TelephonyManager.DATA_DISCONNECTED) {
            this.resetScheduled = true;
          }

          // lastDataState starts at 0, which is the value of DATA_DISCONNECTED, so the first
          // report that is not a disconnect already schedules a reset.
          this.lastDataState = state;
        }
      };
      TelephonyManager manager = (TelephonyManager)this.context.getSystemService("phone");

      manager.listen(listener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

    this.wifiEnabled = ((this.wifiManager != null) && (this.wifiManager.isWifiEnabled()));

    if ((this.wifiManager != null) && (!this.wifiManager.isWifiEnabled()))
    {
      if (turnWifiOn())
        this.sensorState = 1;
      else
        this.sensorState = -1;
    }
  }

  /**
   * Handles message 4. When Wi-Fi is on and the scanner is running, it stops scanning. It cycles
   * Wi-Fi off and on when the supplicant has not reached COMPLETED, then calls onStateChanged(0,
   * 0).
   */
  private void resetScanner()
  {
    if ((this.wifiManager != null) && (!this.wifiManager.isWifiEnabled())) {
      this.resetPending = false;
      return;
    }
    Log.restricted(getClass().getName(), "reset lvl1");
    int prev_state = this.sensorState;
    if (this.sensorState != 2) {
      return;
    }
    stopScanning(); // on this looper: a stop request posted to it would only run after the start below

    if ((this.wifiManager.getConnectionInfo() != null) && (this.wifiManager.getConnectionInfo().getSupplicantState() != SupplicantState.COMPLETED))
    {
      Log.restricted(getClass().getName(), "reset lvl2");

      turnWifiOff();
      turnWifiOn();
    }
    if (prev_state == 2) {
      onStateChanged(0, 0);
    }
    this.resetPending = false;
  }

  /**
   * Returns true only when the device is associated or connected with RSSI at or below -70 dBm.
   * Example: connected at -75 dBm to one BSSID while the scan shows the same SSID on another BSSID
   * at -60 dBm gives true. That result is turned back to false if the last reconnect was less than
   * 10 s before the latest batch.
   */
  private boolean needsReset()
  {
    if (this.wifiManager == null)
      return false;
    if (this.wifiManager.getConnectionInfo() == null)
      return false;
    SupplicantState state = this.wifiManager.getConnectionInfo().getSupplicantState();
    if (state == null)
      return false;
    if (((!state.equals(SupplicantState.ASSOCIATED)) && (!state.equals(SupplicantState.COMPLETED))) || (this.wifiManager.getConnectionInfo().getRssi() > -70))
    {
      return false;
    }
    // a reset is suggested only when a stronger access point of the same network is visible
    boolean suggestsReset = false;
    List<ScanResult> scanResults = this.wifiManager.getScanResults();

    if (scanResults != null) {
      for (int i = 0; i < scanResults.size(); i++) {
        if ((!scanResults.get(i).SSID.equals(this.wifiManager.getConnectionInfo().getSSID())) || (scanResults.get(i).BSSID.equals(this.wifiManager.getConnectionInfo().getBSSID())) || (scanResults.get(i).level <= this.wifiManager.getConnectionInfo().getRssi()))
          continue;
        suggestsReset = true;
        break;
      }
    }
    if ((this.scanDuration != -1L) && (this.scanDuration < 10000L))
      suggestsReset = false;
    return suggestsReset;
  }

  /**
   * Handles message 2. From state 1 it sets up the lock, data, receivers and the first scan, then
   * moves to state 2. In state 2 it only drops queued start messages. Any other state only logs a
   * warning.
   */
  private void startScanning()
  {
    this.wifiEnabled = ((this.wifiManager != null) && (this.wifiManager.isWifiEnabled()));
    if ((this.sensorState != 2) && (this.wifiManager != null) && (this.wifiManager.isWifiEnabled()))
      this.sensorState = 1;
    if (this.sensorState == 1) {
      this.wifiLock = this.wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "com.telmeno.Nao");

      // Not reference-counted, so the single release() in stopScanning frees it however often
      // acquire() ran.
      this.wifiLock.setReferenceCounted(false);
      this.scanData = new WifiScanData();

      // Runs while sensorState is 1, so with optimized set it disables saved networks before
      // scanning begins.
      setOptimized(this.optimized);

      if ((this.wifiLock != null) && (!this.wifiLock.isHeld())) {
        this.wifiLock.acquire();
      }

      // The filters must exist before register(), which skips registration when its filter is
      // null.
      this.scanResultsFilter = new IntentFilter();
      this.scanResultsFilter.addAction("android.net.wifi.SCAN_RESULTS");
      this.supplicantStateFilter = new IntentFilter();
      this.supplicantStateFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
      this.networkStateFilter = new IntentFilter();
      this.networkStateFilter.addAction("android.net.wifi.STATE_CHANGE");
      this.scanResultReceiver = new ScanResultReceiver();
      this.supplicantReceiver = new SupplicantStateReceiver();
      this.networkReceiver = new NetworkStateReceiver();
      this.scanResultReceiver.register();
      this.supplicantReceiver.register();
      this.networkReceiver.register();
      boolean ret = launchScan();
      int cnt = 0;

      // Retries a failed launch up to 9 more times, one second apart, so startup can block this
      // thread for about 9 s plus the launch delays.
      while ((cnt++ < 9) && (!ret))
      {
        try
        {
          Thread.sleep(1000L);
        } catch (InterruptedException ex) {
        }
        ret = launchScan();
      }

      // State 2 is set even when every launch failed, because stopScanning tears down receivers,
      // lock and networks only in state 2.
      this.sensorState = 2;
      this.mode = 0;
      if (!ret) {
        stopScanning();
      }
    } else if (this.sensorState == 2)
    {
      collectorHandler.removeMessages(2);
    } else { Log.alwaysWarn(getClass().getName(), "cannot start Wifi scanner (not ready)"); }
  }

  private boolean turnWifiOn()
  {
    if (this.context == null) {
      Log.alwaysError(getClass().getName(), "Error turnWifiOn : ContextWrapper is null!");
      return false;
    }
    // Locks on wifiManager so that turning Wi-Fi on and off from different threads cannot overlap.
    synchronized (this.wifiManager) {
      return ServiceFactory.enableWifi(this.context);
    }
  }

  /**
   * Removes every queued message code so that no due-scan, start or reset runs after the stop.
   * Full teardown happens only in state 2 and ends in state 1 with mode 1, ready for another
   * start.
   */
  private void stopScanning()
  {
    if (collectorHandler != null) {
      collectorHandler.removeMessages(1);
      collectorHandler.removeMessages(4);
      collectorHandler.removeMessages(2);
      collectorHandler.removeMessages(3);
      this.scanPending = false;
    }
    if (this.sensorState == 2) {
      if (this.scanResultReceiver != null)
        this.scanResultReceiver.unregister();
      if (this.supplicantReceiver != null)
        this.supplicantReceiver.unregister();
      if (this.networkReceiver != null)
        this.networkReceiver.unregister();
      if ((this.wifiLock != null) && (this.wifiLock.isHeld())) {
        this.wifiLock.release();
      }
      // This also overwrites the optimized field. A later startScanning passes false and keeps
      // saved networks enabled unless setOptimized(true) is called again.
      setOptimized(false);

      this.scanData = null;
      this.scanResultReceiver = null;
      this.supplicantReceiver = null;
      this.networkReceiver = null;
      this.scanResultsFilter = null;
      this.supplicantStateFilter = null;
      this.networkStateFilter = null;
      this.wifiLock = null;
      this.sensorState = 1;
      this.mode = 1;
    } else {
      Log.alwaysWarn(getClass().getName(), "cannot stop Wifi scanner (not running)");
    }
  }

  private boolean turnWifiOff()
  {
    synchronized (this.wifiManager) {
      return ServiceFactory.disableWifi(this.context);
    }
  }

  /**
   * Disconnects if connected or mid-handshake, then disables each saved network not already
   * disabled and remembers it for restoreSavedNetworks. networksDisabled blocks a second run,
   * which would otherwise find everything disabled and replace the list with an empty one.
   */
  private void disableSavedNetworks()
  {
    if ((this.wifiManager == null) || (this.networksDisabled)) {
      return;
    }
    if ((this.wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED) || (this.wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.ASSOCIATING) || (this.wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.FOUR_WAY_HANDSHAKE) || (this.wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.GROUP_HANDSHAKE))
    {
      this.wifiManager.disconnect();
    }

    this.savedNetworks = new ArrayList<>();
    List<WifiConfiguration> netList = this.wifiManager.getConfiguredNetworks();

    for (WifiConfiguration wifi : netList) {
      if (wifi.status == WifiConfiguration.Status.DISABLED)
        continue;
      this.savedNetworks.add(wifi);
      Log.alwaysWarn(getClass().getName(), "DBG: disable network :" + wifi.SSID + "  id:" + wifi.networkId);

      this.wifiManager.disableNetwork(wifi.networkId);
    }

    this.wifiManager.saveConfiguration();

    this.networksDisabled = true;
  }

  /**
   * Returns true only if startScan succeeded, the handler exists and message 1 was queued. That
   * message makes the results due about 1.1 s after the start (a 100 ms sleep plus a 1000 ms
   * delay). Clearing scanData first keeps results from different scans apart.
   */
  private synchronized boolean launchScan() {
    if (this.scanData != null) {
      this.scanData.clear();
    }
    this.lastScanStartTime = System.currentTimeMillis();

    boolean ret = false;
    if (this.wifiManager != null) {
      ret = this.wifiManager.startScan();

      if (!ret) {
        Log.restricted(getClass().getName(), "Error in launchScan(): mWifiMng.startScan() failed!");
      }
    }

    if (collectorHandler == null) {
      Log.restricted(getClass().getName(), "Error in launchScan(): mWifiCollectorHandler is null!");

      ret = false;
    }
    if (ret) {
      try {
        Thread.sleep(100L);
      }
      catch (InterruptedException ex) {
      }
      Message msg = Message.obtain(collectorHandler, 1);

      ret = false;
      if (msg != null) {
        ret = collectorHandler.sendMessageDelayed(msg, 1000L);
      }
    }

    if (!ret) {
      Log.alwaysError(getClass().getName(), "Error: cannot start a new wifi scan!");
    }
    return ret;
  }

  /**
   * Re-enables only the networks disableSavedNetworks turned off, without disabling others, saves
   * the configuration and asks Wi-Fi to reassociate.
   */
  private void restoreSavedNetworks()
  {
    if ((this.wifiManager == null) || (!this.networksDisabled))
    {
      return;
    }

    if (this.savedNetworks != null) {
      for (WifiConfiguration wifi : this.savedNetworks) {
        int id = wifi.networkId;
        Log.alwaysWarn(getClass().getName(), "DBG: enable network :" + wifi.SSID + "  id:" + id);

        if (id >= 0) {
          this.wifiManager.enableNetwork(id, false);
        }
      }
    }

    this.wifiManager.saveConfiguration();

    this.savedNetworks = null;

    this.networksDisabled = false;
    this.wifiManager.reassociate();
  }

  /**
   * Posts a stop and then polls up to 10 times at 20 ms, about 200 ms, for the state to leave 2.
   * It returns either way. On the looper thread itself the stop cannot run during this wait.
   */
  @Override
  public void stopSensor()
  {
    if (collectorHandler != null)
      collectorHandler.sendEmptyMessage(3);
    int cnt = 0;
    try {
      while ((cnt++ < 10) && (this.sensorState == 2))
        Thread.sleep(20L);
    }
    catch (InterruptedException e) {
    }
  }

  public void setScanListener(BatchListener listener) {
    this.scanListener = listener;
  }

  /**
   * Called with true from the SCAN_RESULTS receiver and with false from message 1. Results that
   * arrive before they are due are only added to scanData. Publishing waits for scanPending, so
   * whichever comes later, the broadcast or the due message, publishes the batch.
   */
  public synchronized void onScanComplete(boolean scanSuccess)
  {
    if (this.sensorState != 2)
    {
      return;
    }

    if (scanSuccess) {
      this.lastScanEndTime = System.currentTimeMillis();
      if (this.scanData != null) {
        this.scanData.addScanResults(this.wifiManager.getScanResults(), this.lastScanStartTime, this.lastScanEndTime);

        // Seeing access points shows that scanning works, so any reset queued by reset() is
        // cancelled.
        if (this.resetPending)
        {
          if ((this.scanData != null) && (this.scanData.getAccessPointCount() > 0))
          {
            if (collectorHandler != null)
              collectorHandler.removeMessages(4);
            this.resetPending = false;
            Log.restricted(getClass().getName(), "Removing pending MSG_RESET messages from the queue");
          }
        }
      }
    }

    if (this.scanPending)
    {
      this.scanDuration = (System.currentTimeMillis() - this.lastReconnectTime);

      this.lastScanData = this.scanData;

      if (this.scanListener != null) {
        this.scanListener.onBatch(this.scanData);
      }

      if (this.observer != null) {
        // The byte form is taken before the clear below, so the observer gets this batch's
        // contents.
        this.observer.notifyOfNewData(TSENSORTYPE.WIFI, this.scanData.toBytes());
      }

      this.lastDataResetTime = System.currentTimeMillis();

      this.scanPending = false;
      this.scanData.clear();
      try {
        // Reassociation calls onStateChanged(1, 0), sleeps 2.5 s inside this synchronized method,
        // calls onStateChanged(0, 0) and restarts the reconnect clock. Other synchronized calls on
        // this scanner wait meanwhile.
        if (needsReset())
        {
          try {
            this.reassociating = true;
            onStateChanged(1, 0);

            Thread.sleep(2500L);
            onStateChanged(0, 0);
            this.lastReconnectTime = System.currentTimeMillis();
          }
          catch (InterruptedException ex) {
            Log.alwaysError(getClass().getName(), ex.toString());
          }
        }

        // Starting from an empty string means the first connected BSSID is logged as a change.
        if (this.lastBssid == null)
          this.lastBssid = new String();
        if ((this.lastBssid != null) && (this.wifiManager != null) && (this.wifiManager.getConnectionInfo() != null) && (this.wifiManager.getConnectionInfo().getSupplicantState() != null))
        {
          if (((this.wifiManager.getConnectionInfo().getSupplicantState().equals(SupplicantState.ASSOCIATED)) || (this.wifiManager.getConnectionInfo().getSupplicantState().equals(SupplicantState.COMPLETED))) && (this.wifiManager.getConnectionInfo().getBSSID() != null) && (!this.lastBssid.equalsIgnoreCase(this.wifiManager.getConnectionInfo().getBSSID())))
          {
            Log.alwaysWarn(getClass().getName(), this.lastBssid + " - [ " + this.wifiManager.getConnectionInfo().getBSSID() + " ]");
            this.lastBssid = this.wifiManager.getConnectionInfo().getBSSID();
          }
        }
      } catch (NullPointerException ex) {
        Log.alwaysError(getClass().getName(), ex.toString());
      }

      // After a reassociation the restart through onStateChanged supplies scanning, so no scan is
      // launched here.
      if (!this.reassociating) {
        launchScan();
      }
      this.reassociating = false;
    }
  }

  /**
   * Posts message 2 for the looper thread and returns false only when the handler does not exist
   * yet.
   */
  @Override
  public boolean startSensor()
  {
    boolean res = true;
    if (collectorHandler != null)
      collectorHandler.sendEmptyMessage(2);
    else {
      res = false;
    }
    return res;
  }

  /**
   * Changes saved networks only in states 1 and 2. In other states it just stores the flag for
   * startScanning to apply.
   */
  public synchronized void setOptimized(boolean newValue)
  {
    this.optimized = newValue;
    if ((this.sensorState == 1) || (this.sensorState == 2)) {
      if (this.optimized)
        disableSavedNetworks();
      else {
        restoreSavedNetworks();
      }
    }
    Log.restricted(getClass().getName(), "ws_optim=" + this.optimized + " disabled=" + this.networksDisabled);
  }

  /**
   * Runs at most once in any 6000 ms after the last published batch. It turns Wi-Fi off, waits 500
   * ms, turns it back on, then queues a reset.
   */
  protected void resetOnDataStall() {
    if (System.currentTimeMillis() - this.lastDataResetTime > 6000L) {
      try
      {
        if (this.wifiManager.isWifiEnabled()) {
          this.wifiManager.setWifiEnabled(false);
          Thread.sleep(500L);
          this.wifiManager.setWifiEnabled(true);
        }
      } catch (SecurityException ex) {
        Log.alwaysError(getClass().getName(), "SecurityException : " + ex.toString());
      } catch (InterruptedException ex) {
      } catch (Exception ex) {
        Log.alwaysError(getClass().getName(), "Exception : " + ex.toString());
      }

      Log.restricted(getClass().getName(), "dataConnectivitySuggestsReset!");
      reset();
    }
  }

  @Override
  protected void finalize()
  {
    this.scanListener = null;
    this.context = null;
    this.wifiManager = null;
  }

  @Override
  public boolean isActive()
  {
    if (this.wifiManager == null) {
      return false;
    }
    return this.wifiManager.isWifiEnabled();
  }

  @Override
  public boolean isRunning() {
    return this.sensorState == 2;
  }

  /**
   * Acts only while scanning (mode 0) with no reset already waiting. It delays the reset until
   * 5000 ms after the last scan start. Example: a scan that started 1200 ms ago gives a delay of
   * 3800 ms. At 5000 ms or more the reset is posted at once.
   */
  @Override
  public void reset()
  {
    if ((this.mode == 0) && (!this.resetPending)) {
      this.resetPending = true;
      long sinceScanStart = System.currentTimeMillis() - this.lastScanStartTime;
      if (sinceScanStart >= 5000L) {
        Log.restricted(getClass().getName(), "MSG_RESET message posted");
        collectorHandler.sendEmptyMessage(4);
      } else {
        long delay = 5000L - sinceScanStart;
        Log.restricted(getClass().getName(), "MSG_RESET message posted with a " + delay + "ms delay");

        collectorHandler.sendEmptyMessageDelayed(4, delay);
      }
    }
  }

  /**
   * The handler is created before checkWifiState and before looperReady is counted down, so
   * collectorHandler is set before that signal.
   */
  @Override
  public void run()
  {
    Looper.prepare();
    this.looper = Looper.myLooper();

    collectorHandler = new WifiHandler(this);

    this.mode = 1;
    checkWifiState();
    this.looperReady.countDown();

    Looper.loop();
  }

  @Override
  public void setPowerMode(TSENSORPOWERMODE mode)
  {
  }

  @Override
  public void start()
  {
    Log.alwaysWarn(getClass().getName(), "Starting Wifi sensors from native .....");
    // The start and stop entry points pass 0 and 1 to onStateChanged and do nothing else
    // themselves.
    onStateChanged(0, 0);
  }

  @Override
  public void stop()
  {
    Log.alwaysWarn(getClass().getName(), "Stoping Wifi sensors from native .....");
    onStateChanged(1, 0);
  }

  private class NetworkStateReceiver extends BroadcastReceiver
  {
    private NetworkStateReceiver()
    {
    }

    /**
     * Registers only once the filter exists and no receiver of this kind is registered under the
     * static flag.
     */
    public void register()
    {
      if ((WifiScanner.this.context != null) && (WifiScanner.this.networkStateFilter != null) && (!WifiScanner.networkStateRegistered))
      {
        WifiScanner.this.context.registerReceiver(this, WifiScanner.this.networkStateFilter);
        WifiScanner.networkStateRegistered = true;
        return;
      }
    }

    public void unregister() {
      if (WifiScanner.networkStateRegistered) {
        try {
          WifiScanner.this.context.unregisterReceiver(this);
          WifiScanner.networkStateRegistered = false;
        }
        catch (IllegalArgumentException ex) {
          Log.alwaysError(getClass().getName(), ex.toString());
          return;
        }
      }
    }

    @Override
    public void onReceive(Context c, Intent i)
    {
      // Only logs the new network state; it affects no scanner state.
      NetworkInfo nwInfo = i.getParcelableExtra("networkInfo");

      Log.restricted(getClass().getName(), "Net state --> " + nwInfo.getState().name());
    }
  }

  private class SupplicantStateReceiver extends BroadcastReceiver
  {
    /**
     * Each start creates a new receiver whose lastState is null, so the first event after a start
     * can never trigger a reset.
     */
    private SupplicantState lastState = null;

    private SupplicantStateReceiver() {
    }
    public void register() {
      if ((WifiScanner.this.context != null) && (WifiScanner.this.supplicantStateFilter != null) && (!WifiScanner.supplicantRegistered))
      {
        WifiScanner.this.context.registerReceiver(this, WifiScanner.this.supplicantStateFilter);
        WifiScanner.supplicantRegistered = true;
        return;
      }
    }

    public void unregister() {
      if ((WifiScanner.supplicantRegistered) && (WifiScanner.this.context != null)) {
        try {
          WifiScanner.this.context.unregisterReceiver(this);
          WifiScanner.supplicantRegistered = false;
        }
        catch (IllegalArgumentException ex) {
          Log.alwaysError(getClass().getName(), ex.toString());
          return;
        }
      }
    }

    @Override
    public void onReceive(Context c, Intent i)
    {
      SupplicantState newWifiState = i.getParcelableExtra("newState");

      // A drop from COMPLETED straight to DISCONNECTED queues a reset through reset().
      if ((this.lastState != null) && (this.lastState == SupplicantState.COMPLETED) && (newWifiState == SupplicantState.DISCONNECTED))
      {
        WifiScanner.this.reset();
      }

      this.lastState = newWifiState;
    }
  }

  private class ScanResultReceiver extends BroadcastReceiver
  {
    private ScanResultReceiver() {
    }
    public void register() {
      if ((WifiScanner.this.context != null) && (WifiScanner.this.scanResultsFilter != null) && (!WifiScanner.scanResultsRegistered))
      {
        WifiScanner.this.context.registerReceiver(this, WifiScanner.this.scanResultsFilter);
        WifiScanner.scanResultsRegistered = true;
        return;
      }
    }
    public void unregister() {
      if ((WifiScanner.scanResultsRegistered) && (WifiScanner.this.context != null)) {
        try {
          WifiScanner.this.context.unregisterReceiver(this);
          WifiScanner.scanResultsRegistered = false;
        }
        catch (IllegalArgumentException ex) {
          Log.alwaysError(getClass().getName(), ex.toString());
          return;
        }
      }
    }

    @Override
    public void onReceive(Context c, Intent i) {
      // The intent is not inspected, so any SCAN_RESULTS broadcast counts as a successful scan.
      WifiScanner.this.onScanComplete(true);
    }
  }

  private static class WifiHandler extends Handler
  {
    /**
     * A weak reference, so queued messages do not keep the scanner alive; messages that arrive
     * after it is collected are dropped.
     */
    private WeakReference<WifiScanner> owner;

    public WifiHandler(WifiScanner wifiScanner)
    {
      this.owner = new WeakReference<>(wifiScanner);
    }

    // 1: scan results due, 2: start scanning, 3: stop scanning, 4: reset
    @Override
    public void handleMessage(Message msg)
    {
      WifiScanner wsc = this.owner.get();
      if ((msg != null) && (wsc != null))
        switch (msg.what)
        {
        case 1:
          // If no access points have arrived yet, publishing waits for the next SCAN_RESULTS
          // broadcast, which sees scanPending set.
          wsc.scanPending = true;

          if ((wsc.scanData != null) && (wsc.scanData.getAccessPointCount() > 0)) {
            wsc.onScanComplete(false);
          }
          break;
        case 2:
          wsc.startScanning();
          break;
        case 4:
          wsc.resetScanner();
          break;
        case 3:
          wsc.stopScanning();
          break;
        default:
          Log.alwaysError(getClass().getName(), "Unexpected message!");
        }
    }
  }
}
