package com.telmeno.naosdk.api;

/** Device information that the NAO service is given at its creation. */
public abstract class DeviceInfo {
}
