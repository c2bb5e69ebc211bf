package com.telmeno.naosdk.api.external;

import android.location.Location;

public interface NAOLocationListener extends NAOErrorListener {
    /**
     * Called when a new location is available.
     */
    void onLocationChanged(Location location);

    /**
     * Called when the status of the location fix changes.
     */
    void onLocationStatusChanged(TNAOFIXSTATUS status);

    /**
     * Called when the user enters a site.
     */
    void onEnterSite(String siteName);

    /**
     * Called when the user leaves a site.
     */
    void onExitSite(String siteName);
}
