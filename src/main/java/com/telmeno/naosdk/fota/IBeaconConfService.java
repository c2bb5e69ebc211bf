package com.telmeno.naosdk.fota;

import com.telmeno.naosdk.gatt.GattInterface;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Entry point for beacon configuration missions: settings, cloud token, site, GATT access, mission
 * control and reports. A CppProxy over the native service implements it.
 */
public abstract class IBeaconConfService {

	/**
	 * Java handle to the native service. Each method forwards nativeRef together with its
	 * arguments.
	 */
	private static final class CppProxy extends IBeaconConfService
	{
		private final long nativeRef;
		private final AtomicBoolean destroyed = new AtomicBoolean(false);

		/**
		 * Private, so instances come only from this class or native code.
		 */
		private CppProxy(long nativeRef)
		{
			// Zero would be a null native pointer, so it is rejected.
			if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
			this.nativeRef = nativeRef;
		}

		private native void nativeDestroy(long nativeRef);
		public void destroy()
		{
			// Only the first destroy frees the native object. Later calls, including the one from
			// finalize, do nothing.
			boolean destroyed = this.destroyed.getAndSet(true);
			if (!destroyed) nativeDestroy(this.nativeRef);
		}
		@Override
		protected void finalize() throws Throwable
		{
			// Releases the native object if the proxy is collected without destroy.
			destroy();
			super.finalize();
		}

		@Override
		public void downloadMissions()
		{
			// Checked only with assertions enabled, so callers must call no method after destroy.
			assert !this.destroyed.get() : "trying to use a destroyed object";
			native_downloadMissions(this.nativeRef);
		}
		private native void native_downloadMissions(long _nativeRef);

		@Override
		public BLESettings getBLESettings()
		{
			assert !this.destroyed.get() : "trying to use a destroyed object";
			// The returned BLESettings has final fields and cannot be edited; to change a value,
			// pass a new instance to setBLESettings.
			return native_getBLESettings(this.nativeRef);
		}
		private native BLESettings native_getBLESettings(long _nativeRef);

		@Override
		public BeaconConfiguration getBeaconConfToSynchronize(int missionId, int beaconId)
		{
			assert !this.destroyed.get() : "trying to use a destroyed object";
			return native_getBeaconConfToSynchronize(this.nativeRef, missionId, beaconId);
		}
		private native BeaconConfiguration native_getBeaconConfToSynchronize(long _nativeRef, int missionId, int beaconId);

		@Override
		public BeaconState getBeaconState(int missionId, int beaconId)
		{
			assert !this.destroyed.get() : "trying to use a destroyed object";
			return native_getBeaconState(this.nativeRef, missionId, beaconId);
		}
		private native BeaconState native_getBeaconState(long _nativeRef, int missionId, int beaconId);

		@Override
		public ArrayList<Beacon> getBeaconsFromMission(int missionId)
		{
			assert !this.destroyed.get() : "trying to use a destroyed object";
			return native_getBeaconsFromMission(this.nativeRef, missionId);
		}
		private native ArrayList<Beacon> native_getBeaconsFromMission(long _nativeRef, int missionId);

		@Override
		public MissionState getMissionState(int missionId)
		{
			assert !this.destroyed.get() : "trying to use a destroyed object";
			return native_getMissionState(this.nativeRef, missionId);
		}
		private native MissionState native_getMissionState(long _nativeRef, int missionId);

		@Override
		public void sendMissionsReports()
		{
			assert !this.destroyed.get() : "trying to use a destroyed object";
			native_sendMissionsReports(this.nativeRef);
		}
		private native void native_sendMissionsReports(long _nativeRef);

		@Override
		public void setBLESettings(BLESettings bleSettings)
		{
			assert !this.destroyed.get() : "trying to use a destroyed object";
			// BLESettings is immutable, so every later change needs a new instance passed here
			// again.
			native_setBLESettings(this.nativeRef, bleSettings);
		}
		private native void native_setBLESettings(long _nativeRef, BLESettings bleSettings);

		@Override
		public void setBeaconConfListener(IBeaconConfListener listener)
		{
			assert !this.destroyed.get() : "trying to use a destroyed object";
			// The listener object is handed to native code, which invokes its callbacks.
			native_setBeaconConfListener(this.nativeRef, listener);
		}
		private native void native_setBeaconConfListener(long _nativeRef, IBeaconConfListener listener);

		@Override
		public void setCloudToken(String token)
		{
			assert !this.destroyed.get() : "trying to use a destroyed object";
			native_setCloudToken(this.nativeRef, token);
		}
		private native void native_setCloudToken(long _nativeRef, String token);

		@Override
		public void setGattInterface(GattInterface interface_)
		{
			assert !this.destroyed.get() : "trying to use a destroyed object";
			native_setGattInterface(this.nativeRef, interface_);
		}
		private native void native_setGattInterface(long _nativeRef, GattInterface interface_);

		@Override
		public void setSiteID(int siteId)
		{
			assert !this.destroyed.get() : "trying to use a destroyed object";
			native_setSiteID(this.nativeRef, siteId);
		}
		private native void native_setSiteID(long _nativeRef, int siteId);

		@Override
		public void startMission(int missionId, boolean isCloudSynchronizationEnabled)
		{
			assert !this.destroyed.get() : "trying to use a destroyed object";
			native_startMission(this.nativeRef, missionId, isCloudSynchronizationEnabled);
		}
		private native void native_startMission(long _nativeRef, int missionId, boolean isCloudSynchronizationEnabled);

		@Override
		public void stopMission()
		{
			assert !this.destroyed.get() : "trying to use a destroyed object";
			native_stopMission(this.nativeRef);
		}
		private native void native_stopMission(long _nativeRef);

		@Override
		public void synchronizeBeaconWithConf(Beacon beacon, BeaconConfiguration beaconConf, BLESettings bleSettings)
		{
			assert !this.destroyed.get() : "trying to use a destroyed object";
			native_synchronizeBeaconWithConf(this.nativeRef, beacon, beaconConf, bleSettings);
		}
		private native void native_synchronizeBeaconWithConf(long _nativeRef, Beacon beacon, BeaconConfiguration beaconConf, BLESettings bleSettings);
	}

	/** Download missions. */
	public abstract void downloadMissions();

	/**
	* Get current BLE settings.
	* 
	* @return the current {@link BLESettings}
	*/
	public abstract BLESettings getBLESettings();

	/**
	* Get configuration to synchronize with {@link BeaconConfiguration}.
	* 
	* @param missionId
	*            ID of concerned mission in MissionsDB
	* @param beaconId
	*            ID of concerned beacon in BeaconsDB
	* @return the {@link BeaconConfiguration} to synchronize
	*/
	public abstract BeaconConfiguration getBeaconConfToSynchronize(int missionId,
			int beaconId);

	/**
	* Get beacon state for concerned mission.
	* 
	* @param missionId
	*            ID of concerned mission in MissionsDB
	* @param beaconId
	*            ID of concerned beacon in BeaconsDB
	* @return the {@link BeaconState} of concerned beacon
	*/
	public abstract BeaconState getBeaconState(int missionId, int beaconId);

	/**
	* Get beacon list associated to mission.
	* 
	* @param missionId
	*            ID in db of concerned mission
	* @return {@link Beacon}s
	*/
	public abstract ArrayList<Beacon> getBeaconsFromMission(int missionId);

	/**
	* Get mission state.
	* 
	* @param missionId
	*            ID in db of concerned mission
	* @return the {@link MissionState}
	*/
	public abstract MissionState getMissionState(int missionId);

	/** Send mission reports. */
	public abstract void sendMissionsReports();

	/**
	* Set current BLE settings.
	* 
	* @param bleSettings
	*            {@link BLESettings}
	*/
	public abstract void setBLESettings(BLESettings bleSettings);

	/**
	* Set beacon configuration listener.
	* 
	* @param listener
	*            to set
	*/
	public abstract void setBeaconConfListener(IBeaconConfListener listener);

	/**
	* Set cloud token.
	* 
	* @param token
	*            cloud token
	*/
	public abstract void setCloudToken(String token);

	/**
	* Set the GATT interface to use.
	* 
	* @param interface_
	*            to set
	*/
	public abstract void setGattInterface(GattInterface interface_);

	/**
	* Set site ID.
	* 
	* @param siteId
	*            ID of current site
	*/
	public abstract void setSiteID(int siteId);

	/**
	* Start a configuration mission.
	* 
	* @param missionId
	*            ID in db of concerned mission
	* @param isCloudSynchronizationEnabled
	*            whether cloud synchronization is enabled
	*/
	public abstract void startMission(int missionId,
			boolean isCloudSynchronizationEnabled);

	/** Stop current mission. */
	public abstract void stopMission();

	/**
	* Synchronize beacon with configuration.
	* 
	* @param beacon
	*            {@link Beacon} to synchronize
	* @param beaconConf
	*            {@link BeaconConfiguration} to send
	* @param bleSettings
	*            {@link BLESettings} to use
	*/
	public abstract void synchronizeBeaconWithConf(Beacon beacon,
			BeaconConfiguration beaconConf, BLESettings bleSettings);
}
