/*
 * Beacon software versions reported through onBeaconVersionFound, plus UNKNOWN.
 */
package com.telmeno.naosdk.fota;

/** Bluespot versions. */
public enum BluespotVersion {
	F20_BETA,
	F20,
	F21,
	F22,
	F23,
	F30,
	F32,
	F33,
	F34,
	F35,
	F36,
	F40,
	UNKNOWN
}
