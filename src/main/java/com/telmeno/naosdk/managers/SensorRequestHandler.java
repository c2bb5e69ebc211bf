/*
 * Turns the engine's requests for Wi-Fi, Bluetooth, location or compass calibration into calls on
 * the app's NAOSensorsListener. Each call is posted through the supplied Handler, so it runs on
 * that handler's thread. Wi-Fi and BLE requests first check whether location providers are
 * enabled; if they are not, a location request is issued as well. The activation callbacks are
 * empty.
 */
package com.telmeno.naosdk.managers;

import android.content.ContextWrapper;
import android.os.Handler;

import com.telmeno.ble.AbstractBleSensor;
import com.telmeno.ble.LocationSensor;
import com.telmeno.naosdk.api.ISensorRequestListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;

public class SensorRequestHandler extends ISensorRequestListener {

    private Handler handler;
    private NAOSensorsListener sensorsListener;
    private ContextWrapper contextWrapper;

    public SensorRequestHandler(Handler handler, NAOSensorsListener listener, ContextWrapper context) {
        this.handler = handler;
        this.sensorsListener = listener;
        this.contextWrapper = context;
    }

    @Override
    public void onWifiActivated() {

    }

    @Override
    public void onRequestedWifi(String requestOriginName) {
        // When location providers are disabled, requiresLocationOn is posted before the Wi-Fi
        // request, so the listener can receive two posts in that order.
        if (!LocationSensor.areProvidersEnabled(contextWrapper)) {
            onRequestedLocation(requestOriginName);
        }

        // Wi-Fi state is not checked here before the listener is asked to turn it on.
        if (sensorsListener != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    if (sensorsListener!=null) {
                        sensorsListener.requiresWifiOn();
                    }
                }
            };

            handler.post(task);
        }
    }

    @Override
    public void onBleActivated() {

    }

    @Override
    public void onRequestedBle(String requestOriginName) {
        if (!LocationSensor.areProvidersEnabled(contextWrapper)) {
            onRequestedLocation(requestOriginName);
        }

        // When Bluetooth is available, no BLE request is posted, although a location request may
        // already have been posted.
        if (AbstractBleSensor.isBluetoothAvailable(contextWrapper)) {
            return;
        }

        if (sensorsListener != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    if (sensorsListener!=null) {
                        sensorsListener.requiresBLEOn();
                    }
                }
            };

            handler.post(task);
        }
    }

    @Override
    public void onLocationActivated() {

    }

    @Override
    public void onRequestedLocation(String requestOriginName) {
        // With a null listener nothing is posted; the requestOriginName argument is not used.
        if (sensorsListener != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    if (sensorsListener!=null) {
                        sensorsListener.requiresLocationOn();
                    }
                }
            };

            handler.post(task);
        }
    }

    @Override
    public void onCompassCalibrated() {

    }

    @Override
    public void onRequestedCompassCalibration(String requestOriginName) {
        // No compass state is checked before the request is forwarded.
        if (sensorsListener != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    if (sensorsListener!=null) {
                        sensorsListener.requiresCompassCalibration();
                    }
                }
            };

            handler.post(task);
        }
    }
}
