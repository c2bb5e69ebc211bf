package com.telmeno.naosdk.api;

/** UI helper of the beacon configuration client. */
public abstract class IUIHelper {
}
