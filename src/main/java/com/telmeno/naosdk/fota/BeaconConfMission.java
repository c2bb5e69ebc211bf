package com.telmeno.naosdk.fota;

/** Beacon configuration mission found in the cloud. */
public final class BeaconConfMission {
	public BeaconConfMission() {
	}

	@Override
	public String toString() {
		return "BeaconConfMission{}";
	}
}
