package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.fota.IBeaconConfService;
import com.telmeno.naosdk.gatt.INAOGattListener;

public abstract class INAOBeaconConfClient {
    public abstract String getCloudURL();

    public abstract IUIHelper getUIHelper();

    public abstract ICrashLogHelper getCrashLogHelper();

    public abstract void onError(NAOERRORCODE errorCode, String message);

    public abstract void setBeaconConfGattListener(INAOGattListener listener);

    public abstract void setBeaconConfService(IBeaconConfService beaconConfService);
}
