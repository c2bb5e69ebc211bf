package com.telmeno.naosdk.api.external;

public interface NAOGeofenceListener extends NAOGeofencingListener {
    /**
     * Called when the user enters a geofence.
     */
    void onEnterGeofence(int regionId, String regionName);

    /**
     * Called when the user leaves a geofence.
     */
    void onExitGeofence(int regionId, String regionName);
}
