package com.telmeno.naosdk.fota;

/**
 * Immutable beacon record. It does not override equals or hashCode, so two instances with the same
 * id compare unequal.
 */
public final class Beacon {
	/**ID of the beacon in Beacon DB*/
	final int id;
	
	/**MAC address of the beacon*/
	final String macAddress;
	
	/**ID of the beacon when flashed*/
	final int factoryBabid;
	
	/**Internal label for the bluespot*/
	final String label;

	/**
	 * Bluespot number, as given to the constructor.
	 */
	final int number;

	/**
	* Constructor.
	* 
	* @param id
	*            ID of the beacon in Beacon DB
	* @param macAddress
	*            MAC address of the beacon
	* @param factoryBabid
	*            ID of the beacon when flashed
	* @param label
	*            Internal label for the bluespot
	* @param number
	*            bluespot number
	*/
	public Beacon(int id, String macAddress,
		int factoryBabid, String label, int number) {
	super();
	this.id = id;
	this.macAddress = macAddress;
	this.factoryBabid = factoryBabid;
	this.label = label;
	this.number = number;
}

	public int getFactoryBabid() {
		return factoryBabid;
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public int getNumber() {
		return number;
	}

	@Override
	public String toString() {
		return "Beacon{" + "id=" + id + ",macAddress=" + macAddress
				+ ",factoryBabid=" + factoryBabid + ",label=" + label
				+ ",number=" + number + "}";
	}

}
