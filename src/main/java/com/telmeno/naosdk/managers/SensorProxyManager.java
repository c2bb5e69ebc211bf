/*
 * Builds and owns the sensor objects the engine asks for. create keeps one instance per sensor
 * type: it makes the sensor on the first request and, on later requests, rebinds the same instance
 * to the new observer. This class also listens for batches from the Wi-Fi and BLE sensors and
 * reports their access point and beacon counts to an optional logger listener. The logging path,
 * setLoggingSensors, first builds any missing sensor with no observer through createSensors, then
 * switches each one on or off. When a request is marked geofence-only, wake lock requests and
 * releases depend on whether the device is inside the OS geofence.
 */
package com.telmeno.naosdk.managers;

import android.Manifest;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;

import com.telmeno.ble.AbstractBleSensor;
import com.telmeno.ble.BleScanSensor;
import com.telmeno.ble.LocationSensor;
import com.telmeno.ble.MemsMagnetoSensor;
import com.telmeno.ble.MemsSensor;
import com.telmeno.ble.WifiScanner;
import com.telmeno.helpers.Log;
import com.telmeno.models.Batch;
import com.telmeno.models.BatchListener;
import com.telmeno.models.BleBatch;
import com.telmeno.models.WifiScanData;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.ISensorProxy;
import com.telmeno.naosdk.api.ISensorProxyFactory;
import com.telmeno.naosdk.api.LoggerNaoLocationListener;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.api.UuidMap;
import com.telmeno.naosdk.controllers.AndroidGeofencingService;

import java.util.ArrayList;

/**
 * Acts both as the engine's ISensorProxyFactory and as the BatchListener set on its Wi-Fi and BLE
 * sensors.
 */
public class SensorProxyManager extends ISensorProxyFactory implements BatchListener {
	protected MemsMagnetoSensor magnetoSensor;
	protected MemsSensor memsSensor;
	protected WifiScanner wifiSensor;
	/**
	 * Stays null when Bluetooth permissions are missing, the API level is below 18 or BLE is
	 * unsupported, so callers of getBleSensor must handle null.
	 */
	protected AbstractBleSensor bleSensor;
	protected LocationSensor locosSensor;
	private ContextWrapper context;
	private LoggerNaoLocationListener loggerListener;
	/**
	 * Guards only onBatch, so concurrent batches report their counts one at a time.
	 */
	private Object lock = new Object();
	
	public SensorProxyManager(ContextWrapper context)
	{
		this.context = context;
	}

    private boolean hasBluetoothPermission(ContextWrapper context)
    {
        // Both BLUETOOTH and BLUETOOTH_ADMIN must be granted; both are checked on the application
        // context.
        int blePermission = context.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH);
        int bleAdminPermission = context.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_ADMIN);

        return blePermission == PackageManager.PERMISSION_GRANTED && bleAdminPermission == PackageManager.PERMISSION_GRANTED;
    }

	private boolean initBleSensor(ContextWrapper context, ISensorObserver observer)
	{
        if(!hasBluetoothPermission(context))
        {
            Log.alwaysWarn(getClass().getName(), "BLUETOOTH permission not granted to the given package ..." );
            return  false;
        }
		//detect ble capabilities
       
        
        StringBuilder sb;
        // From API 18 a BleScanSensor is built; below it, no BLE sensor is created and false is
        // returned.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){

            Log.alwaysWarn(getClass().getName(), "Device on version >= 4.3 " + " -> Create BleSensor43");
            bleSensor = new BleScanSensor(context, observer);

            if(bleSensor.isBleSupported()){
                return  true;
            }else{
                // An unsupported sensor has its looper stopped and the field cleared, so a later
                // call tries again from scratch.
                bleSensor.stopLooper();
                bleSensor = null;
                sb = new StringBuilder();
                sb.append("BlueTooth LE not suported for this device: ");
                sb.append(android.os.Build.MODEL);
            }
        }else{
            // android version < 4.3
            sb = new StringBuilder();
            sb.append("BlueTooth not started for this android version : ");
            sb.append(android.os.Build.VERSION.SDK_INT);

        }

        String s = sb.toString();
        Log.alwaysWarn(getClass().getName(), s);
		return false;

	}
	
	private void createSensors(){
		
		// Missing sensors are built with a null observer for logging-only use; sensors that
		// already exist are left untouched.
		if(wifiSensor == null){
			wifiSensor = new WifiScanner(context, null, false);
			wifiSensor.setScanListener(this);
		}
		if(bleSensor == null){
			if(initBleSensor(context, null)){
				bleSensor.setDataSink(this);
			}
		}
		if(memsSensor == null){
			memsSensor = new MemsSensor(context, null);
			
		}
		if(locosSensor == null){
			locosSensor = new LocationSensor(context, null);
		}
		// The magneto sensor is created last because it is built on memsSensor.
		if(magnetoSensor == null){
			magnetoSensor = new MemsMagnetoSensor(context, memsSensor);
		}
	}
	
	public AbstractBleSensor getBleSensor(){
		return bleSensor;
	}
	
	public void stopSensors()
	{
		if(wifiSensor != null){
			Log.alwaysWarn(getClass().getName(), "quit wifi sensor  ....." );
			wifiSensor.stopLooper();
		}
		if(bleSensor != null){
			Log.alwaysWarn(getClass().getName(), "quit ble sensor  ....." );
			bleSensor.stopLooper();
		}
		if(locosSensor != null){
			Log.alwaysWarn(getClass().getName(), "quit osloc sensor  ....." );
			locosSensor.stopLooper();
		}
		if(memsSensor != null){
			Log.alwaysWarn(getClass().getName(), "quit mems sensor  ....." );
			memsSensor.stopLooper();
		}
		if(magnetoSensor != null){
			Log.alwaysWarn(getClass().getName(), "quit mems magneto sensor  ....." );
			magnetoSensor.stopLooper();
		}
	}


	@Override
	public ISensorProxy create(TSENSORTYPE spType, ISensorObserver observer) {
		
		StringBuilder sb = new StringBuilder();
		sb.append("Create ISensorProxy from native : ");
		sb.append(spType);
		String s = sb.toString();
		Log.restricted(getClass().getName(), s );
		
		// Each case reuses the existing sensor and swaps in the new observer, or creates the
		// sensor on the first request.
		switch(spType){

            case LOCOS:
                if(locosSensor == null){
                    locosSensor = new LocationSensor(context, observer);
                }else{
                    locosSensor.setObserver(observer);
                }
                return locosSensor;

			case BLE:
				if(bleSensor == null){
                    // When BLE cannot be set up, null is returned and bleSensor stays null, so the
                    // next BLE request retries the setup.
                    if(initBleSensor(context, observer)){
						bleSensor.setDataSink(this);
                        return bleSensor;
                    }else{
                        return null;
                    }
				}else{
					bleSensor.setObserver(observer);
					bleSensor.setDataSink(this);
                    return bleSensor;
				}
            case WIFI:
                if(wifiSensor == null){
                    wifiSensor = new WifiScanner(context, observer, false);
                }else{
                    wifiSensor.setObserver(observer);
                }
                // The scan listener is set on every request so Wi-Fi batches keep reaching
                // onBatch.
                wifiSensor.setScanListener(this);

                return wifiSensor;

            case MEMS:

                if(memsSensor == null){
                    memsSensor = new MemsSensor(context, observer);
                }else{
                    memsSensor.setObserver(observer);
                }
                return memsSensor;

            case MEMS_MAGNETO:

                if(magnetoSensor == null){
                    // Built on the current memsSensor.
                    magnetoSensor = new MemsMagnetoSensor(context, memsSensor);
                }else{
                    magnetoSensor.setObserver(observer);
                }

                return  magnetoSensor;

            default:
                // Unhandled types are logged and then fall through to return null.
                Log.alwaysWarn(getClass().getName(), "sensorType problem ..." );

		}
		return null;
	}

	@Override
    public void releaseWakelock(boolean isGeofenceOnly)
    {
		// Outside geofence-only mode the lock is always released; in geofence-only mode it is
		// released only while outside the OS geofence, so release(true) while inside does nothing.
		if(!isGeofenceOnly || !AndroidGeofencingService.isInsideOSGeofence()){
            NaoServiceManager.releaseWakeLock();
		}
	}

	@Override
    public void requestWakelock(boolean isGeofenceOnly)
    {
		// Mirrors release: a geofence-only request acquires the lock only while inside the OS
		// geofence, and any other request always acquires it.
		if(!isGeofenceOnly || AndroidGeofencingService.isInsideOSGeofence()){
            NaoServiceManager.acquireWakeLock(context.getApplicationContext());
        }
	}

    @Override
	public void onBatch(Batch data) {

		synchronized(lock){

            // Compares exact classes, so subclasses of WifiScanData or BleBatch are ignored.
            if(data.getClass() == WifiScanData.class)
            {
                int nb = ((WifiScanData) data).getAccessPointCount();
                if(loggerListener != null)
                    loggerListener.NotifyWifiAPsNumberUpdate(nb);

            }

            else if(data.getClass() == BleBatch.class)
            {
                int nb = ((BleBatch) data).getResultCount();
                if(loggerListener != null)
                    loggerListener.NotifyBleBeaconsNumberUpdate(nb);
            }
		}
		
	}


	@Override
	public void onStateChanged(boolean isConnected) {

		
	}

	public void setLoggerListener(LoggerNaoLocationListener listener){
		loggerListener = listener;
	}

	@Override
	public void bleResetEnabled(boolean enabled) {
		if(bleSensor != null){
			bleSensor.setAutoRestart(enabled);
		}

	}

	public void setLoggingSensors(boolean wifiEnabled, boolean bleEnabled, boolean memsEnabled, boolean locosEnabled)
	{
		// Ensures every sensor exists before toggling; BLE can still be null after this and is
		// then skipped.
		createSensors();

		String s;

		if(wifiSensor != null && wifiEnabled){
			// In every branch below, the 0, 1 pair goes with the starting message and 1, 1 with
			// the stopping message.
			wifiSensor.onStateChanged(0, 1);
			s = "Starting wifi sensors from logger .....";
			Log.alwaysWarn(getClass().getName(), s);
		}else if (wifiSensor != null && !wifiEnabled){
			wifiSensor.onStateChanged(1, 1);
			s = "Stoping wifi sensors from logger .....";
			Log.alwaysWarn(getClass().getName(), s);
		}

		if(bleSensor != null && bleEnabled){
			bleSensor.onStateChanged(0, 1);
			s = "Starting ble sensors from logger .....";
			Log.alwaysWarn(getClass().getName(), s);
		}else if (bleSensor != null && !bleEnabled){
			bleSensor.onStateChanged(1, 1);
			s = "Stoping ble sensors from logger .....";
			Log.alwaysWarn(getClass().getName(), s);
		}
		
		if(locosSensor != null && locosEnabled){
			locosSensor.onStateChanged(0, 1);
			s = "Starting locos sensors from logger .....";
			Log.alwaysWarn(getClass().getName(), s);
		}else if (locosSensor != null && !locosEnabled){
			locosSensor.onStateChanged(1, 1);
			s = "Stoping locos sensors from logger .....";
			Log.alwaysWarn(getClass().getName(), s);
		}
		
		if(memsSensor != null && memsEnabled){
			memsSensor.onStateChanged(0, 1);
			s = "Starting mems sensors from logger .....";
			Log.alwaysWarn(getClass().getName(), s);
		}else if (memsSensor != null && !memsEnabled){
			memsSensor.onStateChanged(1, 1);
			s = "Stoping mems sensors from logger .....";
			Log.alwaysWarn(getClass().getName(), s);
		}

        // The magneto sensor follows the MEMS flag, since it has no switch of its own.
        if(magnetoSensor != null && memsEnabled){
            magnetoSensor.onStateChanged(0, 1);
            s = "Starting mems magneto sensors from logger .....";
            Log.alwaysWarn(getClass().getName(), s);
        }else if (magnetoSensor != null && !memsEnabled){
            magnetoSensor.onStateChanged(1, 1);
            s = "Stoping mems magneto sensors from logger .....";
            Log.alwaysWarn(getClass().getName(), s);
        }
		 
	}

	@Override
	public void setBLEDevicesScanFilter(ArrayList<String> devices) {

		if(bleSensor != null){
			// devices is read only when a BLE sensor exists; otherwise the filter is not stored.
			Log.alwaysWarn("SCANFILTER", "size: " + devices.size());
			bleSensor.setDeviceFilters(devices);
		}
	}

    @Override
    public void setUuidMap(UuidMap uuidMap) {
        // Without a BLE sensor the map is not stored.
        if(bleSensor != null)
            bleSensor.setUuidMap(uuidMap);

    }
}
