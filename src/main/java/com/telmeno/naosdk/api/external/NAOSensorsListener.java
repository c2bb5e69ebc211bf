package com.telmeno.naosdk.api.external;

public interface NAOSensorsListener {
    /**
     * Called when the compass of the device needs to be calibrated.
     */
    void requiresCompassCalibration();

    /**
     * Called when wifi needs to be turned on.
     */
    void requiresWifiOn();

    /**
     * Called when bluetooth needs to be turned on.
     */
    void requiresBLEOn();

    /**
     * Called when location services need to be turned on.
     */
    void requiresLocationOn();
}
