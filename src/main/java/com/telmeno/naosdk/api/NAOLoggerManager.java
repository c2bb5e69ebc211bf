/*
 * Front end for sensor logging that builds a NaoInternalClient and registers itself as that
 * client's LoggerNaoLocationListener. Control calls such as startListeningSensors, startLogging,
 * startMeasurementLoop and stopLogging pass straight to the client. Each callback it forwards is
 * reposted to the main thread and delivered to the NAOInternalListener under a renamed method; for
 * example, onNewNativeBleListArray becomes onBleListChanged. regionsOfAllActiveAlerts instead asks
 * the service's manager directly once the component is ready.
 */
package com.telmeno.naosdk.api;

import android.content.Context;
import android.os.Handler;

import com.telmeno.helpers.ComponentChecker;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.managers.NaoInternalClient;
import com.telmeno.naosdk.managers.NaoServiceManager;

import java.util.ArrayList;
import java.util.List;

public class NAOLoggerManager implements LoggerNaoLocationListener {

    /**
     * Set once, in the constructor, and read by each forwarding callback both before posting and
     * again inside the posted runnable.
     */
    private NAOInternalListener internalListener;
    private NaoInternalClient loggingController;
    /**
     * Uses the main looper of the given context, and the same handler is passed to the client.
     */
    Handler mainHandler;

    public NAOLoggerManager(
            Context context,
            Class<?> serviceProviderAsClass,
            NAOInternalListener listener,
            NAOSensorsListener sensorsListener) {
        this.mainHandler = new Handler(context.getMainLooper());
        // The client receives this object as its listener before internalListener is assigned on
        // the next line, so a callback that arrives during construction finds it null and is
        // dropped.
        loggingController = new NaoInternalClient(context, serviceProviderAsClass, this, this.mainHandler, sensorsListener);
        this.internalListener = listener;
    }

    public void recordMarker(long timestamp, double x, double y, double z, int buildingId) {
        loggingController.logLocation(timestamp, y, x, z, buildingId);
    }

    /** Waits for the service's binding, as the other calls do on their executor: not to be called on the main thread before it. */
    public List<CGeofencePolygon> regionsOfAllActiveAlerts(String appID) {
        // When the component is not ready, the error is posted to the listener and an empty list
        // is returned in place of the polygons.
        if (!ComponentChecker.isReady()) {
            onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
            return new ArrayList<>();
        }
        return NaoServiceManager.getService().getNaoContext().serviceManager.getGeofencePolygons(appID);
    }

    public void startListeningSensors(
            String appID,
            boolean bleEnabled,
            boolean wifiEnabled) {
        // The sensor choice is set before configureLogging, which receives this object as its
        // listener along with the app ID.
        loggingController.setMonitoredSensors(bleEnabled, wifiEnabled);
        loggingController.configureLogging(this, appID, true, true);
    }

    public void startLogging(String filePath, boolean records) {
        loggingController.startLogging(filePath, records);
    }

    public void startMeasurementLoop() {
        loggingController.startService();
    }

    public void stopListening() {
        loggingController.shutdown();
    }

    public void stopLogging() {
        loggingController.stopLogging();
    }

    public void switchSensors(
            boolean bleEnabled,
            boolean wifiEnabled,
            boolean accEnabled,
            boolean lightEnabled) {
        // Arguments are passed in a different order from this method's parameters: wifi first,
        // then ble, then accelerometer and light.
        loggingController.setSensorsEnabled(
                wifiEnabled,
                bleEnabled,
                accEnabled,
                lightEnabled);
    }

    //region LoggerNaoLocationListener interface implementation

	/*LoggerNaoLocationListener Interface Methods*/

    @Override
    public void NotifyBleBeaconsNumberUpdate(final int number) {
        // Checked here to skip posting when no listener is set, and again inside the runnable,
        // which runs later on the main thread.
        if (internalListener != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (internalListener != null) {
                        internalListener.onBleBeaconsNumberChanged(number);
                    }
                }
            };
            mainHandler.post(r);
        }
    }

    @Override
    public void NotifyWifiAPsNumberUpdate(final int number) {
        if (internalListener != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (internalListener != null) {
                        internalListener.onWifiAPsNumberChanged(number);
                    }
                }
            };
            mainHandler.post(r);
        }
    }

    @Override
    public void onUnrecoverableError() {
        /* Intentionally blank */
    }

    @Override
    public void deviceHasLimitedAccuracy() {
        if (internalListener != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (internalListener != null) {
                        internalListener.deviceHasLimitedAccuracy();
                    }
                }
            };
            mainHandler.post(r);
        }
    }

    @Override
    public void onError(final NAOERRORCODE code, final String message) {
        if (internalListener != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (internalListener != null) {
                        internalListener.onError(code, message);
                    }
                }
            };
            mainHandler.post(r);
        }
    }

    @Override
    public void onNewNativeBleListArray(final ArrayList<LoggerBeaconData> beacons) {
        // The same list object is handed to the listener on the main thread, and nothing here
        // copies it.
        if (internalListener != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (internalListener != null) {
                        internalListener.onBleListChanged(beacons);
                    }
                }
            };
            mainHandler.post(r);
        }
    }

    @Override
    public void onReplayComplete() {
        // Posted rather than called directly, so onReplayComplete reaches the listener after any
        // callbacks already queued on the main thread.
        if (internalListener != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (internalListener != null) {
                        internalListener.onReplayComplete();
                    }
                }
            };
            mainHandler.post(r);
        }
    }

    //endregion

}
