package com.telmeno.naosdk.api.external;

/** Power mode requested by a client of the NAO service. */
public enum TPOWERMODE {
    HIGH,
    LOW
}
