package com.telmeno.naosdk.api.external;

public interface NAOGeofencingListener extends NAOErrorListener {
    /**
     * Called when the rules of an alert are fulfilled.
     */
    void onFireNaoAlert(NaoAlert alert);
}
