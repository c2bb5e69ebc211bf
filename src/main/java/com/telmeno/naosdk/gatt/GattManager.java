package com.telmeno.naosdk.gatt;

import android.content.ContextWrapper;

/** BLE GATT access of the beacon configuration service. */
public class GattManager extends GattInterface {
	public GattManager(ContextWrapper context, INAOGattListener listener) {
	}
}
