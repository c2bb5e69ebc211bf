package com.telmeno.naosdk.api.external;

public interface NAOSyncListener {
    /**
     * Called when the site data is synchronized.
     */
    void onSynchronizationSuccess();

    /**
     * Called when the site data could not be synchronized.
     */
    void onSynchronizationFailure(NAOERRORCODE errorCode, String message);
}
