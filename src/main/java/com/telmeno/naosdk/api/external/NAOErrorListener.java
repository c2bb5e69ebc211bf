package com.telmeno.naosdk.api.external;

public interface NAOErrorListener {
    /**
     * Called when the service reports an error.
     */
    void onError(NAOERRORCODE errorCode, String message);
}
