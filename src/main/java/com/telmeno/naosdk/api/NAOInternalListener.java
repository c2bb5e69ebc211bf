package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

import java.util.ArrayList;

/**
 * Receives the events NAOLoggerManager forwards. Each one is posted through that manager's
 * main-looper handler.
 */
public interface NAOInternalListener {

    /**
     * Called when the number of detected BLE beacons changes.
     */
    void onBleBeaconsNumberChanged(int number);

    /**
     * Called when the number of detected wifi access points changes.
     */
    void onWifiAPsNumberChanged(int number);

    /**
     * Called when the device can only provide limited accuracy.
     */
    void deviceHasLimitedAccuracy();

    void onBleListChanged(ArrayList<LoggerBeaconData> beacons);

    void onError(NAOERRORCODE error, String message);

    void onReplayComplete();
}
