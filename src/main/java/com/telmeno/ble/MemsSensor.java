/*
 * Runs a dedicated looper thread and, while started, listens to the device's motion sensors. It
 * folds each event into one current sample and appends copies of that sample to a batch, which
 * goes to the collector and the observer about once per second. sensorState is -1 when
 * unavailable, 1 when stopped and 2 when running, and mode is 0 while running and 1 otherwise.
 * startSensor must run before events are kept, because registerSensors creates the sample, the
 * batch and the matrices that processEvent and dispatchSample read. onSensorChanged anchors the
 * clock on the first event, processes the event under the object lock, then decides whether to
 * dispatch.
 */
package com.telmeno.ble;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Surface;
import android.view.WindowManager;

import com.telmeno.helpers.Log;
import com.telmeno.models.BatchListener;
import com.telmeno.models.SensorBatch;
import com.telmeno.models.SensorSample;
import com.telmeno.models.SensorWorker;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;
import com.telmeno.naosdk.api.TSENSORTYPE;

import java.util.List;

/**
 * Collects MEMS sensor samples and forwards them in batches roughly once per
 * second.
 */
public class MemsSensor extends SensorWorker implements SensorEventListener {
	
	private static String[] tags = new String[] { "ST" };
	
	/** The sensor manager. */
	private SensorManager sensorManager;
	
	/** The list of available sensors. */
	private List<Sensor> sensorList;
	
	private long lastEventTime;
	
	/** Whether the next event is the first one since registration. */
	private boolean firstEvent;
	
	/** Buffer arrays. */
	private float[] values;
	private float[] previousValues;
	private float[] orientation;
	
	private boolean gyroscopeEnabled = false;
	
	/** Vars to manage device rotation. */
	private int rotation;
	private float[] rotationMatrix;
	
	private float[] inclinationMatrix;
	
	private BatchListener collector;
	
	private long baseTimestamp, baseTimeMillis;
	
	/** The current sample we are collecting data for. */
	private SensorSample currentSample;
	
	private SensorBatch buffer;
	private long lastEmitTime;
	
	/**
	 * The thread is started and awaitLooper blocks until run has counted down looperReady. A null
	 * context leaves the state at -1, so startSensor refuses to run.
	 */
	public MemsSensor(ContextWrapper context, ISensorObserver obs) {
		
		this.setObserver(obs);
		
		this.thread = new Thread(this);
		this.thread.setName("MS_Thread");
		this.thread.start();
		awaitLooper();
		
		// state -1: unavailable, 1: stopped
		if (context == null) {
			this.sensorState = -1;
		} else {
			this.context = context;
			this.sensorState = 1;
		}
	}
	
	/**
	 * Synchronizes the onSensorChanged() event code so we don't have multiple
	 * threads where there should only be one.
	 */
	private void processEvent(SensorEvent event) {
		
		// Locks on this, the same monitor as unregisterSensors, so listeners are not removed while
		// a sample is half updated.
		synchronized (this) {
			
			// Until registerSensors has run, there is no sample or batch, so events are dropped.
			if (currentSample == null || buffer == null) {
				return;
			}
			if (event.timestamp - lastEmitTime > 1) {
				if (lastEmitTime > 0) {
					// The batch gets a copy, so the fields cleared or overwritten next do not
					// change a sample already queued. While lastEmitTime is still 0, the first
					// event only records its time.
					SensorSample sampleToAdd = new SensorSample(currentSample);
					buffer.addSample(sampleToAdd);
					currentSample.magneticField[0] = 0;
					currentSample.magneticField[1] = 0;
					currentSample.magneticField[2] = 0;
				}
				lastEmitTime = event.timestamp;
			}
			// Event timestamps are nanoseconds, so the offset from the first event is added to the
			// wall clock taken then. Example: base 5,000,000,000 ns and 1000 ms, event at
			// 5,250,000,000 ns, gives 1000 + 250 = 1250 ms.
			long elapsedNs = event.timestamp - baseTimestamp;
			currentSample.timestamp = baseTimeMillis + elapsedNs / 1000000L;
			

			if (sensorState == 2) {

				WindowManager window = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				// Read on every event, so turning the screen takes effect from the next reading.
				rotation = window.getDefaultDisplay().getRotation();

				// A copy is taken so the remapping below can read the untouched x and y from
				// event.values while writing into values.
				values = event.values.clone();
				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					// This is kept before remapping and scaling, so the rotation matrix gets the
					// raw device-frame gravity.
					previousValues = values.clone(); // the last gravity reading, for the magnetic field's rotation matrix
				}

				// Axes are rotated into the display frame. With ROTATION_90, a reading of x=1, y=2
				// becomes x=-2, y=1. ROTATION_0 keeps the reading as it is.
				if (rotation == Surface.ROTATION_270) {
					values[0] = event.values[1];
					values[1] = -event.values[0];
				} else if (rotation == Surface.ROTATION_90) {
					values[0] = -event.values[1];
					values[1] = event.values[0];
				} else if (rotation == Surface.ROTATION_180) {
					values[0] = -event.values[0];
					values[1] = -event.values[1];
				}

				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER
						|| event.sensor.getType() == Sensor.TYPE_GRAVITY
						|| event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
					// A reading of 9.80665 on an axis becomes -1.0, so these sensors are stored in
					// units of gravity with the sign flipped.
					for (int i = 0; i < 3; i++) {
						// negate the values and divide by the local gravity
						// constant
						values[i] = -values[i]
								/ SensorManager.GRAVITY_EARTH;
					}
				}

				switch (event.sensor.getType()) {
				
				case Sensor.TYPE_MAGNETIC_FIELD:
					currentSample.orientation = values.clone();
					buffer.setGpsDisabled(true);
					currentSample.roll = event.accuracy;
					
					// Uses the last raw accelerometer reading with the raw magnetic reading.
					// Before any accelerometer event, previousValues is still all zeros from
					// registerSensors.
					SensorManager.getRotationMatrix(rotationMatrix,
							inclinationMatrix, previousValues, event.values);
					SensorManager.getOrientation(rotationMatrix, orientation);
					
					// Convert Radians to degrees and apply rotation
					// compensation.
					currentSample.pitch = ((float) Math.toDegrees(orientation[0]) + 90 * rotation);
					break;
				case Sensor.TYPE_ROTATION_VECTOR:
					currentSample.acceleration = values.clone();
					buffer.setSleepDisabled(true);
					// The azimuth in orientation[0] is converted to degrees and offset by 90 for
					// each rotation step. For example, π/2 rad with ROTATION_90 (1) gives 90 + 90
					// = 180.
					SensorManager.getRotationMatrixFromVector(rotationMatrix,
							event.values);
					SensorManager.getOrientation(rotationMatrix, orientation);
					// Convert Radians to degrees and apply rotation
					// compensation.
					currentSample.heading = ((float) Math.toDegrees(orientation[0]) + 90 * rotation);
					
					break;
				case Sensor.TYPE_LINEAR_ACCELERATION:
					currentSample.gyroscope = values.clone();
					
					break;
				case Sensor.TYPE_GYROSCOPE:
					currentSample.magneticField = values.clone();
					buffer.setCellDisabled(true);
					
					break;
				case Sensor.TYPE_GRAVITY:
					currentSample.velocity = values.clone();
					buffer.setBluetoothDisabled(true);
					currentSample.gyroscope = values.clone();
					break;
				
				case Sensor.TYPE_ACCELEROMETER:
					currentSample.position = values.clone();
					buffer.setWifiDisabled(true);
					currentSample.velocity = values.clone();
					buffer.setBluetoothDisabled(true);
					currentSample.gyroscope = values.clone();
					break;
				}
			}
		}
	}
	
	private synchronized void unregisterSensors() {
		
		if(sensorManager!=null)
			sensorManager.unregisterListener(this);
	}
	
	
	/**
	 * Creates the sample buffers and registers listeners for the supported
	 * sensors.
	 */
	private boolean registerSensors() {
		
		// Every start builds a fresh sample, batch and work arrays and resets the timers, so
		// nothing from an earlier run carries over.
		currentSample = new SensorSample();
	    buffer = new SensorBatch();
		
		values = new float[3];
		previousValues = new float[3];
		orientation = new float[3];
		rotationMatrix = new float[9];
		inclinationMatrix = new float[9];
		lastEmitTime = 0L;
		lastEventTime = 0;
		firstEvent = true;
		
		// whether the current sensor gets registered
		boolean register = false;
		
		// get access to the sensor service
		sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
		
		// get the list of available sensors on this device
		sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
		for (Sensor s : sensorList) {
			
			// register is set in every branch, so one sensor's decision never leaks into the next
			// loop pass.
			switch (s.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
			case Sensor.TYPE_ROTATION_VECTOR:
			case Sensor.TYPE_LINEAR_ACCELERATION:
			case Sensor.TYPE_GRAVITY:
				register = true;
				break;
			case Sensor.TYPE_GYROSCOPE:
				if (state == 1) {
					this.gyroscopeEnabled = true;
				}
				register = gyroscopeEnabled;
				break;
			case Sensor.TYPE_ORIENTATION:
			default:
			register = false;
			break;
			}
			
			if (register) {
				sensorManager.registerListener(this, s,
						 SensorManager.SENSOR_DELAY_GAME);
			}
		}
		return true;
	}
	
	
	private void dispatchSample() {
		
		// Nothing is sent unless running. After sending, a new batch replaces the old one, so the
		// collector keeps the batch it was handed.
		if (sensorState == 2) {
			if (collector != null && buffer != null) {
				collector.onBatch(buffer);
			}
			if (observer != null) {
				observer.notifyOfNewData(TSENSORTYPE.MEMS, buffer.toBytes());
			}
			buffer = new SensorBatch();
		}
	}

	@Override
	public void start() {
		
		Log.alwaysWarn(this.getClass().getName(),
				"Starting Mems sensors from native .....");
		
		onStateChanged(0, 0);
	}

	@Override
	public void stop() {
		
		Log.alwaysWarn(this.getClass().getName(),
				"Stoping Mems sensors from native .....");
		
		onStateChanged(1, 0);
	}
	
	
	/**
	 * Restarts the sensor if it is currently running.
	 */
	@Override
	public void reset() {
		
		// Only a running, active sensor is restarted, by a stop request followed by a start
		// request.
		if (sensorState == 2 && mode == 0) {
			onStateChanged(1, 0);
			onStateChanged(0, 0);

		}
	}
	
	@Override
	public boolean startSensor() {
		
		// Only a stopped sensor (1) can start. An unavailable one (-1) or one already running (2)
		// is refused.
		if (sensorState != 1) {
			Log.alwaysWarn(getClass().getName(),
					"Cannot start MEMS sensor: previous state = " + sensorState);
			return false;
		}
		if (this.registerSensors()) {
			sensorState = 2;
			mode = 0;
			return true;
		} else {
			sensorState = -1;
			Log.alwaysWarn(getClass().getName(),
					"Cannot start MEMS sensor: not available = " + sensorState);
			return false;
		}
	}
	
	
	@Override
	public void stopSensor() {
		// Stopping is only allowed while running. Stopping twice just logs and leaves the state at
		// 1.
		if (sensorState != 2) {
			Log.restricted(getClass().getName(),
					"Cannot stop MEMS sensor: previous state = " + sensorState);
			return;
		}
		this.unregisterSensors();
		sensorState = 1;
		mode = 1;
	}
	
	
	@Override
	public boolean isActive() {
		
		return isAvailable();
	}
	
	@Override
	public boolean isRunning() {
		
		// state 2: running
		return sensorState == 2;
	}
	
	// sensor functions
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int inAccuracy) {
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		
		if (event != null) {
			
			// firstEvent is set again by registerSensors, so the time base and the dispatch timer
			// start over after each start.
			if (firstEvent) {
				lastEventTime = event.timestamp;
				//also around this time calculate the timestamp
				baseTimestamp = event.timestamp;
				baseTimeMillis = System.currentTimeMillis();
				firstEvent = false;
			}
			
			processEvent(event);
			
			// Dispatch the collected batch approximately once per second.
			double thresh = Math.pow(10.0, 9.0) * 1.0;
			if (event.timestamp - lastEventTime > thresh) {
				lastEventTime = event.timestamp;
				
				dispatchSample();
			}
		}
	}
	
	@Override
	public void setPowerMode(TSENSORPOWERMODE mode) {
	}
	
	
	/**
	 * This uses the sensorManager set by registerSensors, so it must only be called after a start.
	 */
	public void registerSensor(Sensor sensor) {
		
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}
	
	public void unregisterSensor(Sensor s) {
		
		sensorManager.unregisterListener(this, s);
	}
	
	@Override
	protected void finalize() {
	}
	
	public boolean isAvailable() {
		
		// Reports available whenever the system returns a sensor service, whatever sensors the
		// device has. isActive depends on this.
		return context.getSystemService(Context.SENSOR_SERVICE) != null;
	}

	@Override
	public void run() {
		// The thread only runs a message loop. The countdown releases the constructor's
		// awaitLooper once looper is set.
		Looper.prepare();
		looper = Looper.myLooper();
		mode = 1;
		looperReady.countDown();
		Looper.loop();
	}
	
}
