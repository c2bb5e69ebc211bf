package com.telmeno.naosdk.gatt;

import android.content.ContextWrapper;

/** BLE GATT access of the beacon configuration service. */
public class GattManager extends GattInterface {
	private final ContextWrapper context;
	private final INAOGattListener listener;

	public GattManager(ContextWrapper context, INAOGattListener listener) {
		this.context = context;
		this.listener = listener;
	}
}
