package com.telmeno.naosdk.fota;

/**
 * Immutable bundle of BLE parameters exchanged with the native configuration service. Each setting
 * has a default constant and a preference key, and all keys share the "[beaconconf]" prefix.
 */
public final class BLESettings {
	
	/**	default value for auto connect through BLE */
	public static final boolean AUTO_CONNECT_DEFAULT = true;
	
	/**	preference key for auto connect through BLE */
	public static final String AUTO_CONNECT_PREF_KEY = "[beaconconf]auto_connect";
	
	/**	default value for using main thread for read/write operations through BLE */
	public static final boolean OPS_MAINTHREAD_DEFAULT = false;
	
	/**	preference key for using main thread for read/write operations through BLE */
	public static final String OPS_MAINTHREAD_PREF_KEY = "[beaconconf]ops_mainthread";

	/** default value of time limit before connection timeout */ 
	public static final int CONNECTION_DEFAULT = 35000;
	
	/** preference key time limit before connection timeout */ 
	public static final String CONNECTION_PREF_KEY = "[beaconconf]connection_timeout";

	/** default minimum signal strength to able connection */
	public static final int CONNECTION_RSSI_THRESHOLD = -80;
	
	/** preference key minimum signal strength to able connection */
	public static final String CONNECTION_RSSI_THRESHOLD_PREF_KEY = "[beaconconf]connection_rssi_threshold";

	/**
	 * default number of connection tries if auto connect and not already
	 * connected
	 */
	public static final int MAX_CONNECTIONS_TRIES_DEFAULT = 5;
	
	/**
	 * preference key of number of connection tries if auto connect and not
	 * already connected
	 */
	public static final String MAX_CONNECTIONS_TRIES_PREF_KEY = "[beaconconf]max_conn_tries";

	/** default value of max number of simultaneous connections */
	public static final int NB_SIMULTANEOUS_CONNECTIONS_DEFAULT = 4;
	
	/** preference key of max number of simultaneous connections */
	public static final String NB_SIMULTANEOUS_CONNECTIONS_PREF_KEY = "[beaconconf]nb_simultaneous_connections";

	/**
	 * default time to wait after authentication before executing first action
	 * in ms
	 */
	public static final int TTW_AFTER_AUTH_DEFAULT = 500;
	
	/**
	 * preference key of time to wait after authentication before executing first
	 * action in ms
	 */
	public static final String TTW_AFTER_AUTH_PREF_KEY = "[beaconconf]ttw_after_auth";

	/** default time to wait between each action in ms */
	public static final int TTW_BETWEEN_ACTIONS_DEFAULT = 50;
	
	/** preference key of time to wait between each action in ms */
	public static final String TTW_BETWEEN_ACTIONS_PREF_KEY = "[beaconconf]ttw_between_actions";

	/** default value of stopping scan when a beacon connects */
	public static final boolean STOP_SCAN_ON_CONNECTION_DEFAULT = false;
	
	/** preference key stopping scan when a beacon connects */
	public static final String STOP_SCAN_ON_CONNECTION_PREF_KEY = "[beaconconf]stop_scan_on_connection";
	
	/**
	 * Time to wait after a GATT error during a connection
	 */
	public static final int TTW_AFTER_GATT_CONNECTION_ERROR = 30000;

	/** preference key of time to wait in ms after a GATT error during a connection */
	public static final String TTW_AFTER_GATT_CONNECTION_ERROR_PREF_KEY = "[beaconconf]ttw_after_gatt_connection_error";

	/** default value of services discovering time out */
	public static final int SERVICES_TIMEOUT_DEFAULT = 8000;
	
	/** preference key of services discovering time out */
	public static final String SERVICES_TIMEOUT_PREF_KEY = "[beaconconf]services_timeout";
	
	/** default value of read/write operations time out */
	public static final int READ_WRITE_TIMEOUT_DEFAULT = 2000;
	
	/** preference key of read/write operations time out */
	public static final String READ_WRITE_TIMEOUT_PREF_KEY = "[beaconconf]rw_timeout";
	
	/**
	 * Package-private and final: set only by the constructor, so changing one setting means
	 * building a new instance.
	 */
	final int readWriteTimeOut;
	/**
	 * Default 35000.
	 */
	final int connectionTimeOut;
	final int servicesDiscoveringTimeOut;
	/**
	 * Default 5, used only when auto connect is on and the beacon is not already connected.
	 */
	final int maxConnectionsTries;
	final boolean isAutoConnect;
	final boolean isExecutedOnMainThread;
	/**
	 * Default 4.
	 */
	final int maxSimultaneousConnections;
	final boolean stopScanOnConnection;
	/**
	 * Default 500 ms, half a second after authentication before the first action.
	 */
	final int timeToWaitAfterAuth;
	/**
	 * Default 50 ms.
	 */
	final int timeToWaitBetweenActions;
	/**
	 * Default 30000 ms, that is 30 seconds of waiting after a GATT error.
	 */
	final int timeToWaitAfterGattConnectionError;
	/**
	 * RSSI is negative: against the default -80, a reading of -70 is stronger and -85 is weaker.
	 */
	final int connectionRssiThreshold;

	/**
	* Constructor.
	* 
	* @param readWriteTimeOut
	*            read/write operations time out
	* @param connectionTimeOut
	*            time limit before connection timeout
	* @param servicesDiscoveringTimeOut
	*            services discovering time out
	* @param maxConnectionsTries
	*            number of connection tries if auto connect and not already
	*            connected
	* @param isAutoConnect
	*            if true try to perform connection if beacon seen
	* @param isExecutedOnMainThread
	*            read/write operations and connect/disconnect on main thread
	* @param maxSimultaneousConnections
	*            maximum number of simultaneous connections
	* @param stopScanOnConnection
	*            if SDK must stop scanning when connecting
	* @param timeToWaitAfterAuth
	*            time to wait after authentication before executing first
	*            action in ms
	* @param timeToWaitBetweenActions
	*            time to wait between each action in ms
	* @param timeToWaitAfterGattConnectionError
	*            time to wait in ms after a GATT error during a connection
	* @param connectionRssiThreshold
	*            minimum signal strength to be able to connect
	*/
	public BLESettings(int readWriteTimeOut, int connectionTimeOut,
		int servicesDiscoveringTimeOut, int maxConnectionsTries,
		boolean isAutoConnect, boolean isExecutedOnMainThread,
		int maxSimultaneousConnections, boolean stopScanOnConnection,
		int timeToWaitAfterAuth, int timeToWaitBetweenActions,
		int timeToWaitAfterGattConnectionError, int connectionRssiThreshold) {
		// No range or sign checks are made. Several int parameters sit side by side, so swapping
		// two of them still compiles; pass values in the documented order.
		super();
		this.readWriteTimeOut = readWriteTimeOut;
		this.connectionTimeOut = connectionTimeOut;
		this.servicesDiscoveringTimeOut = servicesDiscoveringTimeOut;
		this.maxConnectionsTries = maxConnectionsTries;
		this.isAutoConnect = isAutoConnect;
		this.isExecutedOnMainThread = isExecutedOnMainThread;
		this.maxSimultaneousConnections = maxSimultaneousConnections;
		this.stopScanOnConnection = stopScanOnConnection;
		this.timeToWaitAfterAuth = timeToWaitAfterAuth;
		this.timeToWaitBetweenActions = timeToWaitBetweenActions;
		this.timeToWaitAfterGattConnectionError = timeToWaitAfterGattConnectionError;
		this.connectionRssiThreshold = connectionRssiThreshold;
	}

	public int getConnectionRssiThreshold() {
		return connectionRssiThreshold;
	}

	public int getConnectionTimeOut() {
		return connectionTimeOut;
	}

	public boolean getIsAutoConnect() {
		return isAutoConnect;
	}

	public boolean getIsExecutedOnMainThread() {
		return isExecutedOnMainThread;
	}

	public int getMaxConnectionsTries() {
		return maxConnectionsTries;
	}

	public int getMaxSimultaneousConnections() {
		return maxSimultaneousConnections;
	}

	public int getReadWriteTimeOut() {
		return readWriteTimeOut;
	}

	public int getServicesDiscoveringTimeOut() {
		return servicesDiscoveringTimeOut;
	}

	public boolean getStopScanOnConnection() {
		return stopScanOnConnection;
	}

	public int getTimeToWaitAfterAuth() {
		return timeToWaitAfterAuth;
	}

	public int getTimeToWaitAfterGattConnectionError() {
		return timeToWaitAfterGattConnectionError;
	}

	public int getTimeToWaitBetweenActions() {
		return timeToWaitBetweenActions;
	}

	@Override
	public String toString() {
		// Lists every field, so a new field must be added here too to show up in logs.
		return "BLESettings{"
				+ "readWriteTimeOut=" + readWriteTimeOut
				+ ",connectionTimeOut=" + connectionTimeOut
				+ ",servicesDiscoveringTimeOut=" + servicesDiscoveringTimeOut
				+ ",maxConnectionsTries=" + maxConnectionsTries
				+ ",isAutoConnect=" + isAutoConnect
				+ ",isExecutedOnMainThread=" + isExecutedOnMainThread
				+ ",maxSimultaneousConnections=" + maxSimultaneousConnections
				+ ",stopScanOnConnection=" + stopScanOnConnection
				+ ",timeToWaitAfterAuth=" + timeToWaitAfterAuth
				+ ",timeToWaitBetweenActions=" + timeToWaitBetweenActions
				+ ",timeToWaitAfterGattConnectionError=" + timeToWaitAfterGattConnectionError
				+ ",connectionRssiThreshold=" + connectionRssiThreshold + "}";
	}

}
