/*
 * Runs indoor location for the module and reports every change to JavaScript as a full state
 * snapshot. start builds a location handle whose listener and sensor callbacks each derive a new
 * state from the current one and pass it to dispatch. dispatch stores that state and emits the
 * status, a timestamp and any location, error, synchronization and site data. As with geofencing,
 * the handle is started only after its data synchronizes: syncingHandle marks the pending sync,
 * serviceHandle the running handle, and stop clears both so late sync results are discarded.
 * Entering or leaving a site also emits a separate message event under the same event name.
 */
package com.daldalor.telmeno.types.location;

import android.location.Location;
import android.util.Log;

import com.daldalor.telmeno.TelmeNoService;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOLocationHandle;
import com.telmeno.naosdk.api.external.NAOLocationListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.api.external.TPOWERMODE;

public class TelmeNoLocation {

    private static final String TAG = "TelmenoLocation";

    private final ReactApplicationContext context;
    private final String apiKey;
    private NAOLocationHandle serviceHandle;
    /**
     * Non-null only between the start of a sync and its result or a stop; together with
     * serviceHandle it blocks a second start.
     */
    private NAOLocationHandle syncingHandle;
    /**
     * Current snapshot; each dispatch replaces it, so every with call builds on the last emitted
     * state.
     */
    private TelmeNoLocationState state = new TelmeNoLocationState().withStatus(TelmeNoLocationState.TelmenoStatus.STOPPED);
    private static final String EVENT_NAME = "telmenoLocationListener";
    /**
     * Null until setPowerMode is called; the module sets it before start so that the handle gets
     * that mode once synchronized.
     */
    private TPOWERMODE powerMode;

    public TelmeNoLocation(ReactApplicationContext context, String apiKey) {
        this.context = context;
        this.apiKey = apiKey;
    }

    public void start() {
        // Prevents a second handle while one is syncing or running.
        if (serviceHandle != null || syncingHandle != null) {
            return;
        }

        try {

            // Each sensor request is reported as an error in the state, with the enum name as its
            // code; for example, Wi-Fi being off gives code WIFI_ERROR.
            NAOSensorsListener sensorsListener = new NAOSensorsListener() {
                @Override
                public void requiresCompassCalibration() {
                    TelmeNoLocation.this.dispatch(TelmeNoLocation.this.state.withError(TelmeNoLocationState.TelmenoErrorCode.COMPASS_ERROR.name(), "Compass Calibration is needed"));
                }

                @Override
                public void requiresWifiOn() {
                    TelmeNoLocation.this.dispatch(TelmeNoLocation.this.state.withError(TelmeNoLocationState.TelmenoErrorCode.WIFI_ERROR.name(), "Need to turn ON the wifi"));

                }

                @Override
                public void requiresBLEOn() {
                    TelmeNoLocation.this.dispatch(TelmeNoLocation.this.state.withError(TelmeNoLocationState.TelmenoErrorCode.BLE_ERROR.name(), "Need to turn ON the bluetooth"));
                }

                @Override
                public void requiresLocationOn() {
                    TelmeNoLocation.this.dispatch(TelmeNoLocation.this.state.withError(TelmeNoLocationState.TelmenoErrorCode.LOCATION_ERROR.name(), "Need to turn ON the GPS Location"));
                }
            };

            final NAOLocationHandle naoLocationHandle = new NAOLocationHandle(context,
                    TelmeNoService.class,
                    apiKey,
                    new NAOLocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            // Only meaningful changes are forwarded: any change in latitude,
                            // longitude or altitude, or an accuracy change of at least one unit.
                            // For example, with the same coordinates an accuracy change from 5.0
                            // to 5.6 is dropped, while 5.0 to 6.0 is sent.
                            if (prevLocation == null || prevLocation.getAltitude() != location.getAltitude() ||
                                    prevLocation.getLatitude() != location.getLatitude() ||
                                    prevLocation.getLongitude() != location.getLongitude() ||
                                    Math.abs(prevLocation.getAccuracy() - location.getAccuracy()) >= 1) {
                                prevLocation = location;
                                TelmeNoLocation.this.dispatch(TelmeNoLocation.this.state.withLocation(location));
                            }
                        }

                        // Last forwarded location; it belongs to this listener, so it starts out
                        // null for each new handle.
                        Location prevLocation;

                        @Override
                        public void onLocationStatusChanged(TNAOFIXSTATUS status) {
                            TelmeNoLocation.this.dispatch(TelmeNoLocation.this.state.withLocationStatus(status));
                        }

                        @Override
                        public void onEnterSite(String siteName) {
                            Log.d(TAG, "Received onEnterSite(" + siteName + ")");
                            // On enter site
                            WritableMap params = new WritableNativeMap();
                            params.putString("message", "ENTER_SITE");
                            params.putString("site", siteName);
                            // Emits a separate message map with ENTER_SITE and the site name
                            // before the state event that records the site.
                            TelmeNoLocation.this.context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_NAME, params);

                            TelmeNoLocation.this.dispatch(TelmeNoLocation.this.state.withSite(siteName));
                        }

                        @Override
                        public void onExitSite(String siteName) {
                            Log.d(TAG, "Received onExitSite(" + siteName + ")");

                            // Exit is reported the same way as enter, with EXIT_SITE, and the
                            // state is then given a null site.
                            WritableMap params = new WritableNativeMap();
                            params.putString("message", "EXIT_SITE");
                            params.putString("site", siteName);
                            TelmeNoLocation.this.context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_NAME, params);
                            // On exit site
                            TelmeNoLocation.this.dispatch(TelmeNoLocation.this.state.withSite(null));
                        }

                        @Override
                        public void onError(NAOERRORCODE naoerrorcode, String msg) {
                            // SDK errors reach JavaScript as the enum name of the error code
                            // together with its message.
                            TelmeNoLocation.this.dispatch(TelmeNoLocation.this.state.withError(naoerrorcode.name(), msg));
                        }
                    },
                    sensorsListener
            );
            // Announces the sync before it begins, so JavaScript sees synchronizing set to true
            // for the Location service.
            TelmeNoLocation.this.dispatch(TelmeNoLocation.this.state.withSync(TelmeNoLocationState.TelmenoServices.Location, true, null, null));

            // Synchronize data

            syncingHandle = naoLocationHandle;
            naoLocationHandle.synchronizeData(new NAOSyncListener() {
                @Override
                public void onSynchronizationSuccess() {
                    if (syncingHandle != naoLocationHandle) {
                        return; // stopped meanwhile
                    }
                    // Cleared before starting, so a later stop goes through serviceHandle;
                    // synchronizing false is emitted before the start attempt.
                    syncingHandle = null;
                    TelmeNoLocation.this.dispatch(TelmeNoLocation.this.state.withSync(TelmeNoLocationState.TelmenoServices.Location, false, null, null));
                    try {
                        naoLocationHandle.setPowerMode(powerMode);
                        naoLocationHandle.start();
                        serviceHandle = naoLocationHandle;
                        // STARTED is reported only after start returns without throwing; a throw
                        // instead reports STOPPED and leaves serviceHandle null, so start can be
                        // called again.
                        TelmeNoLocation.this.dispatch(TelmeNoLocation.this.state.withStatus(TelmeNoLocationState.TelmenoStatus.STARTED));
                    } catch (Throwable throwable) {
                        Log.e(TAG, "Unable to start Nao : ", throwable);
                        TelmeNoLocation.this.dispatch(TelmeNoLocation.this.state.withStatus(TelmeNoLocationState.TelmenoStatus.STOPPED));
                    }
                }

                @Override
                public void onSynchronizationFailure(NAOERRORCODE naoerrorcode, String message) {
                    if (syncingHandle != naoLocationHandle) {
                        return; // stopped meanwhile
                    }
                    // A failed sync clears the pending handle and sends STOPPED together with the
                    // sync error code and message, so start can be retried on this instance.
                    syncingHandle = null;
                    Log.e(TAG, "Error while synchronizing: " + naoerrorcode + " / " + message);
                    TelmeNoLocation.this.dispatch(TelmeNoLocation.this.state.withStatus(TelmeNoLocationState.TelmenoStatus.STOPPED).withSync(TelmeNoLocationState.TelmenoServices.Location, false, naoerrorcode.name(), message));
                }
            });
        } catch (
                Throwable throwable)

        {
            Log.e(TAG, "Unable to start NaoLocation : ", throwable);
            TelmeNoLocation.this.dispatch(TelmeNoLocation.this.state.withStatus(TelmeNoLocationState.TelmenoStatus.STOPPED));
        }

    }

    public void stop(){
        // Stopping during a sync only discards the pending result; no STOPPED event is emitted,
        // because nothing had started.
        syncingHandle = null;
        if (serviceHandle == null) {
            return;
        }
        TelmeNoLocation.this.dispatch(TelmeNoLocation.this.state.withStatus(TelmeNoLocationState.TelmenoStatus.STOPPED));
        serviceHandle.stop();
        serviceHandle = null;
    }

    public void setPowerMode(TPOWERMODE powerMode) {
        // A running handle takes the new mode at once, and the stored value also covers a sync
        // that is still pending.
        if (this.serviceHandle != null) {
            this.serviceHandle.setPowerMode(powerMode);
        }
        this.powerMode = powerMode;
    }

    /**
     * Throws IllegalArgumentException for a null state or status before anything is stored, so the
     * current snapshot stays unchanged.
     */
    private void dispatch(TelmeNoLocationState state) {
        if (state == null) {
            throw new IllegalArgumentException("state: null");
        }
        if (state.getStatus() == null) {
            throw new IllegalArgumentException("state.status: null");
        }
        this.state = state;
        WritableMap params = new WritableNativeMap();

        params.putString("status", state.getStatus().toString());
        // eventDate is the emission time in epoch milliseconds, while the time of the fix itself
        // is sent as location.date.
        params.putDouble("eventDate", System.currentTimeMillis());

        // Location

        if (state.getPosition() != null) {
            // Copies the coordinates, accuracy, status and date of the stored position into a
            // nested location map.
            WritableMap location = new WritableNativeMap();
            location.putDouble("longitude", state.getPosition().getLongitude());
            location.putDouble("latitude", state.getPosition().getLatitude());
            location.putDouble("altitude", state.getPosition().getAltitude());
            location.putDouble("accuracy", state.getPosition().getAccuracy());
            location.putString("status", state.getPosition().getStatus());
            location.putDouble("date", state.getPosition().getPositionDate());

            params.putMap("location", location);
        }

        if (state.getError() != null) {
            WritableMap error = new WritableNativeMap();
            error.putString("code", state.getError().getCode());
            error.putString("content", state.getError().getContent());
            params.putMap("error", error);
        }

        // Each synchronization entry becomes a map of service, errorCode, errorContent and
        // synchronizing; for example, a failed Location sync gives synchronizing false with the
        // SDK code name.
        if (state.getSyncStatus() != null) {
            WritableArray sync = new WritableNativeArray();

            for (TelmeNoLocationState.TelmenoSynchronizationStatus currentSync : state.getSyncStatus()) {
                WritableMap currentSyncMap = new WritableNativeMap();
                currentSyncMap.putString("service", currentSync.getService().toString());
                currentSyncMap.putString("errorCode", currentSync.getErrorCode());
                currentSyncMap.putString("errorContent", currentSync.getErrorContent());
                currentSyncMap.putBoolean("synchronizing", currentSync.isSynchronizing());
                sync.pushMap(currentSyncMap);
            }

            params.putArray("synchronization", sync);
        }
        // The site is included only when the state holds one.
        if (state.getSite() != null) {
            params.putString("site", state.getSite());
        }
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_NAME, params);
    }
}
