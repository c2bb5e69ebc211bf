package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

public abstract class INAOSyncListener {
    public abstract void onSyncFailure(NAOERRORCODE errorCode, String description);

    public abstract void onSyncSuccess();
}
