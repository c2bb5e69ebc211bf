package com.telmeno.naosdk.api.external;

/** Rule that triggers a geofence alert. */
public enum TALERTRULE {
    ENTERGEOFENCERULE,
    EXITGEOFENCERULE
}
