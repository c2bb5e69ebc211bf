package com.telmeno.naosdk.gatt;

/** Listener of the GATT operations, given by the beacon configuration service. */
public abstract class INAOGattListener {
}
