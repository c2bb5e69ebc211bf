/*
 * Per-beacon states reported by onBeaconStateChanged and getBeaconState during a configuration
 * mission.
 */
package com.telmeno.naosdk.fota;

/** Beacon state for cloud configuration. */
public enum BeaconState {
	NOT_SEEN,
	SEEN,
	CONNECTABLE,
	CONNECTING,
	CONNECTED,
	SERVICES_DISCOVERED,
	AUTHENTICATING,
	AUTHENTICATED,
	CHECKING_VERSION,
	PROCESSING,
	PROCESSED,
	DISCONNECTED,
	ERRORED
}
