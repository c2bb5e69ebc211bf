package com.telmeno.naosdk.fota;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Callbacks for beacon configuration missions. Implement it in Java to receive events, or receive
 * a CppProxy that forwards the calls to a native implementation.
 */
public abstract class IBeaconConfListener {

	/**
	 * Java handle to a native listener. Every call passes nativeRef to the matching native method.
	 */
	private static final class CppProxy extends IBeaconConfListener
	{
		private final long nativeRef;
		private final AtomicBoolean destroyed = new AtomicBoolean(false);

		/**
		 * Private, so only this class or native code can create instances.
		 */
		private CppProxy(long nativeRef)
		{
			// A zero handle would be a null native pointer, so it is rejected at construction.
			if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
			this.nativeRef = nativeRef;
		}

		private native void nativeDestroy(long nativeRef);
		public void destroy()
		{
			// getAndSet lets only the first caller free the native object. An explicit destroy
			// followed by finalize, or two threads racing, never frees it twice.
			boolean destroyed = this.destroyed.getAndSet(true);
			if (!destroyed) nativeDestroy(this.nativeRef);
		}
		@Override
		protected void finalize() throws Throwable
		{
			// Fallback release when the proxy is collected without an explicit destroy.
			destroy();
			super.finalize();
		}

		@Override
		public void onBeaconFlashLostDetected(int missionId)
		{
			// Assertions are off unless enabled, so callers must not use the proxy after destroy.
			assert !this.destroyed.get() : "trying to use a destroyed object";
			native_onBeaconFlashLostDetected(this.nativeRef, missionId);
		}
		private native void native_onBeaconFlashLostDetected(long _nativeRef, int missionId);

		@Override
		public void onBeaconRSSIChanged(int beaconId, int rssi)
		{
			assert !this.destroyed.get() : "trying to use a destroyed object";
			native_onBeaconRSSIChanged(this.nativeRef, beaconId, rssi);
		}
		private native void native_onBeaconRSSIChanged(long _nativeRef, int beaconId, int rssi);

		@Override
		public void onBeaconStateChanged(int beaconId, BeaconState newBeaconState)
		{
			assert !this.destroyed.get() : "trying to use a destroyed object";
			native_onBeaconStateChanged(this.nativeRef, beaconId, newBeaconState);
		}
		private native void native_onBeaconStateChanged(long _nativeRef, int beaconId, BeaconState newBeaconState);

		@Override
		public void onBeaconVersionFound(int beaconId, BluespotVersion version)
		{
			assert !this.destroyed.get() : "trying to use a destroyed object";
			native_onBeaconVersionFound(this.nativeRef, beaconId, version);
		}
		private native void native_onBeaconVersionFound(long _nativeRef, int beaconId, BluespotVersion version);

		@Override
		public void onBeaconsSeen(int missionId)
		{
			assert !this.destroyed.get() : "trying to use a destroyed object";
			native_onBeaconsSeen(this.nativeRef, missionId);
		}
		private native void native_onBeaconsSeen(long _nativeRef, int missionId);

		@Override
		public void onMissionStateChanged(int missionId, MissionState newMissionState)
		{
			assert !this.destroyed.get() : "trying to use a destroyed object";
			native_onMissionStateChanged(this.nativeRef, missionId, newMissionState);
		}
		private native void native_onMissionStateChanged(long _nativeRef, int missionId, MissionState newMissionState);

		@Override
		public void onMissionsFound(ArrayList<BeaconConfMission> missions)
		{
			assert !this.destroyed.get() : "trying to use a destroyed object";
			native_onMissionsFound(this.nativeRef, missions);
		}
		private native void native_onMissionsFound(long _nativeRef, ArrayList<BeaconConfMission> missions);
	}

	/**
	* Called when a beacon flash loss is detected.
	* 
	* @param missionId
	*            ID of concerned mission in MissionsDB
	*/
	public abstract void onBeaconFlashLostDetected(int missionId);

	/**
	* Called when a beacon RSSI change.
	* 
	* @param beaconId
	*            ID of the beacon in Beacon DB
	* @param rssi
	*            the new RSSI of the beacon
	*/
	public abstract void onBeaconRSSIChanged(int beaconId, int rssi);

	/**
	* Called when a beacon changes state.
	* 
	* @param beaconId
	*            ID of the beacon in Beacon DB
	* @param newBeaconState
	*            new {@link BeaconState} of the beacon
	*/
	public abstract void onBeaconStateChanged(int beaconId,
			BeaconState newBeaconState);

	/**
	* Called when the software version of a beacon is found.
	* 
	* @param beaconId
	*            ID of the beacon in Beacon DB
	* @param version
	*            software {@link BluespotVersion} of the beacon
	*/
	public abstract void onBeaconVersionFound(int beaconId,
			BluespotVersion version);

	/**
	* Called when beacons of a mission are seen.
	* 
	* @param missionId
	*            ID of concerned mission in MissionsDB
	*/
	public abstract void onBeaconsSeen(int missionId);

	/**
	* Called when a mission changes state.
	* 
	* @param missionId
	*            ID of concerned mission in MissionsDB
	* @param newMissionState
	*            the new {@link MissionState}
	*/
	public abstract void onMissionStateChanged(int missionId,
			MissionState newMissionState);

	/**
	* Called when missions have been found.
	* 
	* @param missions
	*            {@link BeaconConfMission}
	*/
	public abstract void onMissionsFound(ArrayList<BeaconConfMission> missions);
}
