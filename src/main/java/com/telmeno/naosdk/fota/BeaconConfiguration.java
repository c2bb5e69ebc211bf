package com.telmeno.naosdk.fota;

/** Configuration to synchronize with a beacon. */
public final class BeaconConfiguration {
	public BeaconConfiguration() {
	}

	@Override
	public String toString() {
		return "BeaconConfiguration{}";
	}
}
