package com.telmeno.naosdk.api;

/** Sensors that the NAO service asks the platform for. */
public enum TSENSORTYPE {
    LOCOS,
    BLE,
    WIFI,
    MEMS,
    MEMS_MAGNETO
}
