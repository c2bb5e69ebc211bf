package com.telmeno.naosdk.api.external;

/** Error codes reported to the clients of the NAO service. */
public enum NAOERRORCODE {
    GENERIC_ERROR
}
