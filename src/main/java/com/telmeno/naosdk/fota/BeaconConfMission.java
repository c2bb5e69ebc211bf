package com.telmeno.naosdk.fota;

/** Beacon configuration mission found in the cloud. */
public final class BeaconConfMission {
	/**ID of the mission in MissionsDB*/
	final int id;

	/**Name of the mission*/
	final String name;

	/**
	* Constructor.
	* 
	* @param id
	*            ID of the mission in MissionsDB
	* @param name
	*            name of the mission
	*/
	public BeaconConfMission(int id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "BeaconConfMission{" + "id=" + id + ",name=" + name + "}";
	}
}
