package com.telmeno.naosdk.api;

/** Power mode the NAO service sets on a sensor. */
public enum TSENSORPOWERMODE {
    HIGH,
    LOW
}
