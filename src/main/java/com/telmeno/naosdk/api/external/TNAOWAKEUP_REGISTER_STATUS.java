package com.telmeno.naosdk.api.external;

/** Registration status of the OS (GPS) geofences that wake the NAO service up. */
public enum TNAOWAKEUP_REGISTER_STATUS {
    REGISTERED,
    UNREGISTERED,
    REGISTER_ERROR,
    UNREGISTER_ERROR
}
