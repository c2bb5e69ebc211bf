package com.telmeno.naosdk.api.external;

public interface NAOWakeUpRegistrationListener {
    /**
     * Called when the registration status of the wake-up (GPS) geofences changes.
     */
    void onStatusChanged(TNAOWAKEUP_REGISTER_STATUS status, String message);
}
