package com.telmeno.naosdk.api.external;

/** Whether the NAO service can currently provide a location fix. */
public enum TNAOFIXSTATUS {
    NAO_FIX_AVAILABLE,
    NAO_FIX_UNAVAILABLE
}
