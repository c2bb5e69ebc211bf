package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

import java.util.ArrayList;

/**
 * Callbacks from the logging client. NAOLoggerManager implements them and forwards all but
 * onUnrecoverableError to NAOInternalListener on the main thread.
 */
public interface LoggerNaoLocationListener {
    /**
     * Called when the number of detected BLE beacons is updated.
     */
    void NotifyBleBeaconsNumberUpdate(int number);

    /**
     * Called when the number of detected wifi access points is updated.
     */
    void NotifyWifiAPsNumberUpdate(int number);

    /**
     * Called when an unrecoverable error occurred.
     */
    void onUnrecoverableError();

    /**
     * Called when the device can only provide limited accuracy.
     */
    void deviceHasLimitedAccuracy();

    void onNewNativeBleListArray(ArrayList<LoggerBeaconData> beacons);

    void onError(NAOERRORCODE error, String message);

    void onReplayComplete();
}
