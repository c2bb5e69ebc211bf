package com.telmeno.ble;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telmeno.helpers.Log;
import com.telmeno.models.BatchListener;
import com.telmeno.models.LocationPacket;
import com.telmeno.models.SensorWorker;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;
import com.telmeno.naosdk.api.TSENSORTYPE;

import java.lang.ref.WeakReference;

/**
 * Location sensor backed by the operating system's location providers.
 */
public class LocationSensor extends SensorWorker implements LocationListener {

    private BatchListener collector;
	/**
	 * Delivers start (1) and stop (2) requests to the sensor's looper thread.
	 */
	protected LocationHandler handler;

	private LocationManager locationManager;
	/**
	 * Guards against registering this listener with the providers a second time while updates are
	 * already on.
	 */
	boolean updatesRequested = false;
	
	private LocationPacket locationSample;
	
	private long minTimeMillis; // minimum time interval between location
								// updates, in milliseconds
	private int lastStatus;
	
	public LocationSensor(ContextWrapper context, ISensorObserver callback) {
		
		minTimeMillis = 0;
		lastStatus = 0;
		
		this.setObserver(callback);
		
		// Set before the thread starts because run() reads it on the new thread to get the
		// LocationManager.
		this.context = context;
		this.sensorState = 0;
		this.thread = new Thread(this);
		this.thread.setName("OSLOC_Thread");
		this.thread.start();
		// run() creates the handler and the sample before it counts down looperReady, so
		// startSensor() and stopSensor() find a handler once construction returns.
		awaitLooper();
		
	}
	
	/**
	 * Default mechanism for checking that the location providers are available
	 * on this device.
	 * 
	 * @return Whether the providers are enabled.
	 */
	public static boolean areProvidersEnabled(ContextWrapper context) {
		
		boolean locationServicesEnabled = false;
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Either provider being enabled is enough. Any failure of the check reports false.
			locationServicesEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
					|| locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			Log.alwaysError(
					"OSLocSensor",
					"Exception in OSLocSensor: checkLocationProviders Enabled  > "
							+ ex.getMessage());
		}
		return locationServicesEnabled;
	}
	
	@Override
	public void stopSensor() {
		
		if (handler != null) {
			// The stop runs on the looper thread, after any start posted before it. With no
			// handler the call does nothing.
			handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * Removes the location update requests.
	 */
	private void stopUpdates() {
		
		// Acts only when running (2). It moves to stopped (1) with mode 1, so a second stop does
		// nothing.
		if (sensorState == 2 && locationManager != null) {
			locationManager.removeUpdates(this);
			updatesRequested = false;
			sensorState = 1;
			mode = 1;
		}
	}
	
	/** Handles reporting location status. */
	public void applyStatus(int status) {
		
		// Reports only changes. lastStatus starts at 0, so a first status of 0 triggers no
		// callback. Every status other than AVAILABLE is reported as false.
		if (status != lastStatus)
		{
			if (status == LocationProvider.AVAILABLE) {
				if (collector != null) {
					collector.onStateChanged(true);
				}
			} else {
				if (collector != null) {
					collector.onStateChanged(false);
				}
			}
			lastStatus = status;
		}
	}
	
	
	/**
	 * Requests location updates from the network and GPS providers.
	 */
	private boolean requestUpdates() {
		
		// Requires stopped (1), which run() sets only when a LocationManager was obtained.
		if (sensorState == 1 && locationManager != null) {
			try {
				if (!updatesRequested) {
					
					Log.restricted(getClass().getName(),
							"requestLocationUpdates...Network");
					// A minimum time of minTimeMillis and a distance of 0 take updates as often as
					// each provider gives them. Both providers call back into this listener on
					// this thread's looper, since no Looper is passed.
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, minTimeMillis,
							0, this);
					
					Log.restricted(getClass().getName(),
							"requestLocationUpdates...GPS");
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, minTimeMillis, 0,
							this);
					
					updatesRequested = true;
				}
				// Reached also when updates were already requested, and then it only marks the
				// sensor running.
				sensorState = 2;
				mode = 0;
			} catch (SecurityException ex) {
				Log.alwaysError(getClass().getName(),
						"SecurityException in startSensor() > "
								+ ex.getMessage());
			} catch (IllegalArgumentException ex) {
				Log.alwaysError(getClass().getName(),
						"IllegalArgumentException in startSensor() > "
								+ ex.getMessage());
			} catch (RuntimeException ex) {
				Log.alwaysError(getClass().getName(),
						"RuntimeException in startSensor(): " + ex.getMessage());
			}
		}else{
			Log.alwaysWarn(
					getClass().getName(),
					"Cannot start Network Listener because previous status = "
							+ String.valueOf(sensorState));
		}
		return (sensorState == 2);
	}
	
	@Override
	public boolean startSensor() {
		
		boolean started = false;
		if (handler != null) {
			// true means the start was queued, not that updates began. requestUpdates may still
			// refuse or fail on the looper thread.
			handler.sendEmptyMessage(1);
			started = true;
		}
		return started;
	}
	
	public boolean hasEnabledProvider() {
		
		boolean locationServicesEnabled = false;
		try {
			
			// locationManager is null when run() could not obtain it. The resulting exception is
			// caught and false is returned.
			locationServicesEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
					|| locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			Log.alwaysError(getClass().getName(),
					"Exception in OSLocSensor: checkLocationProviders Enabled  > "
							+ ex.getMessage());
		}
		return locationServicesEnabled;
	}
	
	
	@Override
	public boolean isActive() {
		
		return hasEnabledProvider();
	}
	
	
	@Override
	public boolean isRunning() {
		
		// state 2: running
		return sensorState == 2;
	}
	
	
	/**
	 * Handles the location update.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
		// A fix that carries an accuracy counts as the provider being available.
		if (location.hasAccuracy()) {
			applyStatus(LocationProvider.AVAILABLE);
		}

		// The same packet object is overwritten on every update and handed to both consumers. It
		// is stamped with the wall-clock time of receipt.
		locationSample.setLocation(System.currentTimeMillis(), location);
		Log.restricted(getClass().getName(),
				"OS location update; accuracy : "+location.getAccuracy()+" meters");
		if (collector != null) {
			collector.onBatch(locationSample);
		}
		if (observer != null) {
			observer.notifyOfNewData(TSENSORTYPE.LOCOS,
					locationSample.toBytes());
		}
	}
	
	
	/**
	 * Called when a provider is disabled by the user.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		
		Log.alwaysWarn(this.getClass().toString(), "[" + provider
				+ "] Provider is disabled");
	}
	
	/**
	 * Called when a provider is enabled by the user.
	 */
	@Override
	public void onProviderEnabled(String provider) {
		
		Log.alwaysWarn(this.getClass().toString(), "[" + provider
				+ "] Provider is enabled");
	}
	
	/**
	 * Called when a provider's status changes.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
		this.applyStatus(status);
	}
	
	/**
	 * Stops the sensor and starts it again if it was running.
	 */
	@Override
	public void reset() {
		
		// Read before the stop changes it, so the restart happens only when the sensor was
		// running.
		int previousStatus = this.sensorState;
		
		onStateChanged(1, 0);
		
		if (previousStatus == 2) {
			onStateChanged(0, 0);
			
		}
		
	}
	
	@Override
	protected void finalize() {
	}

	@Override
	public void run() {
		// Must come before the handler is created so that the handler binds to this thread's
		// looper.
		Looper.prepare();
		looper = Looper.myLooper();
		
		if (this.context != null) {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		}

		if (locationManager == null) {
			Log.alwaysError(getClass().getName(),
					"Error : Cannot initialize OS Location Service");
		} else {
			// Only with a manager does the sensor become startable.
			sensorState = 1;
			hasEnabledProvider();
		}
		handler = new LocationHandler(this);
		this.locationSample = new LocationPacket();
		mode = 1;
		looperReady.countDown();
		Looper.loop();
	}

	@Override
	public void setPowerMode(TSENSORPOWERMODE mode) {
	}

	@Override
	public void start() {
		Log.alwaysWarn(getClass().getName(),
				"Starting OSLoc sensors from native .....");
		onStateChanged(0, 0);
	}

	@Override
	public void stop() {
		Log.alwaysWarn(getClass().getName(),
				"Stoping OSLoc sensors from native .....");
		// posted behind a start its looper has not handled yet (mode is still 1 then, and onStateChanged would drop it)
		stopSensor();
	}

	protected static class LocationHandler extends Handler {

    	/** Allows handler to reference the "enclosing" object without leaking the instance. */
		protected WeakReference<LocationSensor> owner;
		
		/**
		 * Constructs a new handler that sends messages to the associated object.
		 * 
		 * @param anOwner
		 *            object that owns the handler and should receive the messages
		 */
		public LocationHandler(LocationSensor anOwner) {
			owner = new WeakReference<LocationSensor>(anOwner);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Once the sensor has been collected, pending messages are dropped.
			final LocationSensor sensor = owner.get();
			
			if (msg != null && sensor != null) {
				switch (msg.what) {

				case 1:
					sensor.requestUpdates();
					break;
				case 2:
					sensor.stopUpdates();
					break;
				default:
					Log.alwaysError(getClass().getName(), "Unexpected message!");
				}
			}
		}
	}

}
