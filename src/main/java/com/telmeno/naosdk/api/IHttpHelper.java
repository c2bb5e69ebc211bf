package com.telmeno.naosdk.api;

/** HTTP helper that the NAO service is given at its creation. */
public abstract class IHttpHelper {
}
