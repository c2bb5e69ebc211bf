package com.telmeno.naosdk.api;

/** Connectivity helper that the NAO service is given at its creation. */
public abstract class IConnectivityHelper {
}
