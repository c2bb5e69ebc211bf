package com.telmeno.naosdk.api;

/** Callback of a replay. */
public abstract class ICallback {
}
