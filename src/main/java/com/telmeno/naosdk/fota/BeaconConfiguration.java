package com.telmeno.naosdk.fota;

/** Configuration to synchronize with a beacon. */
public final class BeaconConfiguration {
	/**Software version to flash on the beacon*/
	final BluespotVersion version;

	/**Emission power in dBm*/
	final int txPower;

	/**Advertising interval in ms*/
	final int advertisingInterval;

	/**
	* Constructor.
	* 
	* @param version
	*            software version to flash on the beacon
	* @param txPower
	*            emission power in dBm
	* @param advertisingInterval
	*            advertising interval in ms
	*/
	public BeaconConfiguration(BluespotVersion version, int txPower, int advertisingInterval) {
		super();
		this.version = version;
		this.txPower = txPower;
		this.advertisingInterval = advertisingInterval;
	}

	public int getAdvertisingInterval() {
		return advertisingInterval;
	}

	public int getTxPower() {
		return txPower;
	}

	public BluespotVersion getVersion() {
		return version;
	}

	@Override
	public String toString() {
		return "BeaconConfiguration{" + "version=" + version + ",txPower=" + txPower
				+ ",advertisingInterval=" + advertisingInterval + "}";
	}
}
