package com.telmeno.naosdk.api;

public abstract class ISensorRequestListener {
    public abstract void onWifiActivated();

    public abstract void onRequestedWifi(String requestOriginName);

    public abstract void onBleActivated();

    public abstract void onRequestedBle(String requestOriginName);

    public abstract void onLocationActivated();

    public abstract void onRequestedLocation(String requestOriginName);

    public abstract void onCompassCalibrated();

    public abstract void onRequestedCompassCalibration(String requestOriginName);
}
