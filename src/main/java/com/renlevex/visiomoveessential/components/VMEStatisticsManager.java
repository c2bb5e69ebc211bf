/*
 * Turns map and navigation events into JSON statistics records and passes each one to a shared
 * statistics helper. Signal handlers first store what the logging needs: position utils, venue
 * layout, place DAO, surface view and camera, scene, location and map name. Other signals then log
 * session info, place selections, route requests, the camera center and the user location. Each
 * record starts from a common object holding a timestamp, the map name and the data version, and
 * is handed to the helper through a post to the main looper. Camera and location records are
 * throttled separately to one per 30-second window through a shared Handler, and every record type
 * is gated by mStatisticsParams.
 */
package com.renlevex.visiomoveessential.components;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.model.VMELocation;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.model.VMESceneContext;
import com.renlevex.visiomoveessential.model.VMEStatisticsHelper;
import com.renlevex.visiomoveessential.model.VMEStatisticsParams;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.signals.VMEBundleReadySignal;
import com.renlevex.visiomoveessential.signals.VMEExploreSignal;
import com.renlevex.visiomoveessential.signals.VMELocationDataSignal;
import com.renlevex.visiomoveessential.signals.VMEMapInteractionSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceInfoSignal;
import com.renlevex.visiomoveessential.signals.VMEPositionUtilsReadySignal;
import com.renlevex.visiomoveessential.signals.VMERouteRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEStatisticsParamsUpdatedSignal;
import com.renlevex.visiomoveessential.utils.VMELocale;
import com.renlevex.visiomoveessential.utils.VMEPlaceDao;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logging paths expect their dependencies to already be set: mVgSurfaceView, mVgCamera,
 * mVenueLayout, mPositionUtils and mPlaceDao stay null until the matching signal handlers below
 * have run.
 */
@Component
public class VMEStatisticsManager extends VgAfComponent {

    private static final String TAG = "VisioMoveEssential";

    /**
     * Starts as an empty string, so records built before the bundle-ready signal still carry a
     * mapName string.
     */
    private String mMapName = "";
    /**
     * Set by the explore signal and used only to pick the layer name for camera positions.
     */
    private VMESceneContext mScene = null;
    private VMEPositionUtils mPositionUtils;
    private VMEPlaceDao mPlaceDao;
    private VMEVenueLayout mVenueLayout;
    private VMELocation mLocation;
    private VgICamera mVgCamera;
    private VMESurfaceView mVgSurfaceView;
    private VMEStatisticsParams mStatisticsParams;

    /**
     * Instance initializers run after the superclass constructor, so mStateMachine is read after
     * the base class has handled it. dispose sets this field to null, and logData checks for that.
     */
    VMEStatisticsHelper mStatisticModel = VMEStatisticsHelper.getInstance(mStateMachine.getContext());

    /**
     * Shared by the camera and location throttles, so the removeCallbacksAndMessages call in
     * dispose cancels both pending retries at once.
     */
    private Handler mDelayedLoggingHandler = null;
    /**
     * Non-null while a delayed camera log is pending, which keeps at most one camera retry queued.
     */
    private Runnable mLogCameraRunnable = null;
    private Runnable mLogLocationRunnable = null;
    /**
     * Both timestamps start at construction time, so a location or camera signal in the first 30
     * seconds is delayed rather than logged at once.
     */
    private Long mLastLocationDataLogTimeMillis = System.currentTimeMillis();
    private Long mLastCameraDataLogTimeMillis = System.currentTimeMillis();

    /**
     * Minimum gap between two camera records, and separately between two location records.
     */
    private static final long mMinLogIntervalMillis = 30000;
    /* Key data for statistics data */
    static private final String kKeyVersion = "version";
    static private final String kKeyTimestamp = "timestamp";
    static private final String kKeyType = "type";
    static private final String kKeyID = "id";
    static private final String kKeyAppCodeName = "appCodeName";
    static private final String kKeyUserAgent = "userAgent";
    static private final String kKeyAppName = "appName";
    static private final String kKeyAppVersion = "appVersion";
    static private final String kKeyLanguage = "language";
    static private final String kKeyDeviceName = "deviceName";
    static private final String kKeyPlatform = "platform";
    static private final String kKeyPlatformVersion = "platformVersion";
    static private final String kKeyVendor = "vendor";
    static private final String kKeyVendorSub = "vendorSub";
    static private final String kKeySdkVersion = "sdkVersion";
    static private final String kKeySdkName = "sdkName";
    static private final String kKeyAppID = "appID";
    static private final String kKeyOrigin = "src";
    static private final String kKeyDestinations = "dst";
    static private final String kKeyMapName = "mapName";
    static private final String kKeyPosition = "position";
    static private final String kKeyLat = "lat";
    static private final String kKeyLon = "lon";
    static private final String kKeyFloor = "floor";
    static private final String kKeyBuilding = "building";
    static private final String kKeyLayerName = "layerName";
    /**
     * Written into every record by getJSONObjectWithCommonData.
     */
    static private final String kDataVersion = "1";
    static private final String kDataTypePosition = "position";
    static private final String kDataTypeSessionInfo = "sessionInfo";
    static private final String kDataTypeSelectPlace = "selectPlace";
    static private final String kDataTypeRouting = "routing";
    static private final String kDataIDCamera = "camera";
    static private final String kDataIDLocation = "location";

    public VMEStatisticsManager(VgAfStateMachine pStateMachine, JSONObject pDefinition) throws JSONException {
        super(pStateMachine, pDefinition);
        // Default parameters apply until the update signal arrives; the update handler compares
        // their mEnabled flag with the new one.
        mStatisticsParams = new VMEStatisticsParams();
        // The no-argument Handler binds to the looper of the thread running this constructor, so
        // delayed retries run on that thread.
        mDelayedLoggingHandler = new Handler();
    }

    @Override
    public void dispose() {
        super.dispose();

        if (mDelayedLoggingHandler != null) {
            // Drops queued delayed runnables so no throttled log fires after disposal.
            mDelayedLoggingHandler.removeCallbacksAndMessages(null);
            mDelayedLoggingHandler = null;
        }
        mLogCameraRunnable = null;
        mLogLocationRunnable = null;

        // Any logData post already queued becomes a no-op, because its runnable checks this field
        // when it runs.
        mStatisticModel = null;
    }

    /**
     * Any exception is swallowed, so the caller can get a partial object. For example, with
     * mVenueLayout still null, lat, lon, floor and building are set but layerName is missing.
     */
    private JSONObject getJSONObjectForPosition(VMEPosition pPosition) {
        JSONObject jsonResult = new JSONObject();
        try {
            jsonResult.put(kKeyLat, pPosition.getLatitude());
            jsonResult.put(kKeyLon, pPosition.getLongitude());
            String floorID = "";
            String buildingID = "";
            // Outdoor scenes have no building or floor, so both keys carry empty strings.
            if (!pPosition.getScene().isOutside()) {
                buildingID = pPosition.getScene().getBuildingID();
                floorID = pPosition.getScene().getFloorID();
            }
            jsonResult.put(kKeyFloor, floorID);
            jsonResult.put(kKeyBuilding, buildingID);
            jsonResult.put(kKeyLayerName, mVenueLayout.getLayerName(pPosition.getScene()));
        } catch (Exception e) {
        }
        return jsonResult;
    }

    private JSONObject getJSONObjectWithCommonData() {
        JSONObject jsonResult = new JSONObject();
        try {
            // Milliseconds are divided by 1000 into whole seconds, so 123456 ms becomes 123.
            jsonResult.put(kKeyTimestamp, System.currentTimeMillis() / 1000);
            // Put the Map name:
            jsonResult.put(kKeyMapName, mMapName != null ? mMapName : "");
            // Data version
            jsonResult.put(kKeyVersion, kDataVersion);
        } catch (Exception e) {
        }
        return jsonResult;
    }

    /**
     * Returns true as soon as the pick is queued on the surface view, not when a record is
     * produced. If the pick later fails, nothing is logged, but the caller has already advanced
     * its timestamp.
     */
    private boolean logCameraData() {
        if (mStatisticsParams.mEnabled && mStatisticsParams.mLogCamera) {
            mVgSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Get center screen point
                    VgPosition vgPosition = new VgPosition();
                    // 0.5, 0.5 is the middle of the view in normalized coordinates; the record is
                    // built only when that point maps to a geographic position.
                    if (mVgCamera.pickGeographicPoint(0.5, 0.5, vgPosition)) {
                        JSONObject jsonObject = getJSONObjectWithCommonData();
                        try {
                            jsonObject.put(kKeyType, kDataTypePosition);
                            jsonObject.put(kKeyID, kDataIDCamera);
                            String layerName = mVenueLayout.getLayerName(mScene);
                            // The picked point is converted with the layer of the scene last
                            // received from the explore signal.
                            VMEPosition cameraPosition = mPositionUtils.convertVgPosition(vgPosition, layerName);
                            jsonObject.put(kKeyPosition, getJSONObjectForPosition(cameraPosition));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // Whatever thread this runs on, logData reposts the record to the main
                        // looper.
                        logData(jsonObject);
                    }
                }
            });
            return true;
        }
        return false;
    }

    private void logData(final JSONObject pData){
        // Posting to the main looper makes the helper receive records on the main thread and
        // defers the disposal check until the post runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Not once the component is disposed
                if (mStatisticModel != null) {
                    mStatisticModel.logData(pData);
                }
            }
        });
    }

    /**
     * Throttle: if more than 30000 ms have passed since the last camera record, any pending retry
     * is cancelled and the camera is logged now. Otherwise a single retry is scheduled for the
     * rest of the window, and calls made while it is pending do nothing. Example: 10000 ms elapsed
     * gives a retry after 20000 ms.
     */
    private void logCameraDataWithInterval() {
        if (mStatisticsParams.mEnabled && mStatisticsParams.mLogCamera) {
            Long timeElapsed = System.currentTimeMillis() - mLastCameraDataLogTimeMillis;
            if (timeElapsed > mMinLogIntervalMillis) {
                // Time interval is good for logging
                if (mLogCameraRunnable != null) {
                    mDelayedLoggingHandler.removeCallbacks(mLogCameraRunnable);
                    mLogCameraRunnable = null;
                }
                // log data
                if (logCameraData()) {
                    // The window restarts only when logging actually started, so a disabled or
                    // unready state does not push the next record back.
                    mLastCameraDataLogTimeMillis = System.currentTimeMillis();
                }
            } else if (mLogCameraRunnable == null) {
                // Not enough time elapsed: delay
                mLogCameraRunnable = new Runnable() {
                    @Override
                    public void run() {
                        logCameraDataWithInterval();
                    }
                };
                // Delay is the remaining part of the window, for example 30000 - 12000 = 18000 ms.
                mDelayedLoggingHandler.postDelayed(mLogCameraRunnable, mMinLogIntervalMillis - timeElapsed);
            }
        }
    }

    private boolean logLocationData() {
        if (mStatisticsParams.mEnabled && mStatisticsParams.mLogLocation) {
            // Uses the location kept from the last non-null location signal; nothing is logged
            // before one arrives.
            if (mLocation != null) {
                JSONObject jsonObject = getJSONObjectWithCommonData();
                try {
                    jsonObject.put(kKeyType, kDataTypePosition);
                    jsonObject.put(kKeyID, kDataIDLocation);
                    jsonObject.put(kKeyPosition, getJSONObjectForPosition(mLocation.getPosition()));
                }
                catch (JSONException e1) {
                    e1.printStackTrace();
                }
                logData(jsonObject);
                return true;
            }
        }
        return false;
    }

    /**
     * Same throttling as the camera path, with its own timestamp and pending runnable, so the two
     * windows never affect each other.
     */
    private void logLocationDataWithInterval() {
        if (mStatisticsParams.mEnabled && mStatisticsParams.mLogLocation) {
            Long timeElapsed = System.currentTimeMillis() - mLastLocationDataLogTimeMillis;
            if (timeElapsed > mMinLogIntervalMillis) {
                // Time interval is good for logging
                if (mLogLocationRunnable != null) {
                    mDelayedLoggingHandler.removeCallbacks(mLogLocationRunnable);
                    mLogLocationRunnable = null;
                }
                // log data
                if (logLocationData()) {
                    mLastLocationDataLogTimeMillis = System.currentTimeMillis();
                }
            } else if (mLogLocationRunnable == null) {
                // Not enough time elapsed: delay
                mLogLocationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        logLocationDataWithInterval();
                    }
                };
                mDelayedLoggingHandler.postDelayed(mLogLocationRunnable, mMinLogIntervalMillis - timeElapsed);
            }
        }
    }

    private void logPlaceData(VMEPlaceInfoSignal pSignal) {
        if (mStatisticsParams.mEnabled && mStatisticsParams.mLogInterest) {
            // Only places known to the loaded DAO are logged. The record stores the place ID and
            // the position carried by the signal.
            if (mPlaceDao.get(pSignal.mPlaceID) != null) {
                JSONObject data = getJSONObjectWithCommonData();
                try {
                    data.put(kKeyType, kDataTypeSelectPlace);
                    data.put(kKeyID, pSignal.mPlaceID);
                    data.put(kKeyPosition, getJSONObjectForPosition(pSignal.mPosition));
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
                logData(data);
            }
        }
    }

    /**
     * Origin and destinations can each be a place ID string or a VMEPosition; any other type
     * produces an empty JSON object in its slot.
     */
    private void logRoutingData(VMEComputeRouteInterface.RouteRequest pRouteRequest) {
        if (mStatisticsParams.mEnabled && mStatisticsParams.mLogInterest) {
            JSONObject data = getJSONObjectWithCommonData();
            try {
                data.put(kKeyType, kDataTypeRouting);
                JSONObject jSrc = new JSONObject();
                if (pRouteRequest.getOrigin() instanceof String) {
                    jSrc.put(kKeyID, pRouteRequest.getOrigin());
                } else if (pRouteRequest.getOrigin() instanceof VMEPosition) {
                    jSrc.put(kKeyPosition, getJSONObjectForPosition((VMEPosition) pRouteRequest.getOrigin()));
                }
                data.put(kKeyOrigin, jSrc);

                JSONArray jsonDestinations = new JSONArray();
                // Order is kept. For example, destinations "a" and a position become
                // [{"id":"a"},{"position":{...}}].
                for (Object obj : pRouteRequest.getDestinations()) {
                    JSONObject jDst = new JSONObject();
                    if (obj instanceof String) {
                        jDst.put(kKeyID, obj);
                    } else if (obj instanceof VMEPosition) {
                        jDst.put(kKeyPosition, getJSONObjectForPosition((VMEPosition) obj));
                    }
                    jsonDestinations.put(jDst);
                }
                data.put(kKeyDestinations, jsonDestinations);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            logData(data);
        }
    }

    private void logSession() {
        // Since this checks the new parameters, toggling statistics off logs nothing; only a
        // switch to enabled emits session info.
        if (mStatisticsParams.mEnabled) {
            JSONObject data = getJSONObjectWithCommonData();
            try {
                data.put(kKeyType, kDataTypeSessionInfo);
                data.put(kKeyAppCodeName, "Android app");
                data.put(kKeyUserAgent, Build.MODEL);
                data.put(kKeyAppName, "");
                data.put(kKeyAppVersion, "");
                data.put(kKeyLanguage, VMELocale.preferredUserLanguage());
                data.put(kKeyDeviceName, Build.DEVICE);
                data.put(kKeyPlatform, "Android");
                data.put(kKeyPlatformVersion, Build.VERSION.RELEASE);
                data.put(kKeyVendor, Build.BRAND);
                data.put(kKeyVendorSub, Build.MANUFACTURER);
                data.put(kKeySdkVersion, VMEMapView.getVersion());
                data.put(kKeySdkName, "VisioMoveEssential Android");

                Context context = mStateMachine.getContext();

                // A lookup failure here is caught by the broad catch below, and the record is
                // still logged, just without appID.
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String versionName = pinfo.versionName;

                // Example: package "x.y" with version name "2.1" gives "x.y v2.1".
                data.put(kKeyAppID, context.getPackageName() + " v" + versionName);
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
            logData(data);
        }
    }

    @SignalHandler(signal = VMEPositionUtilsReadySignal.class)
    public class PositionUtilsReadyHandler extends VgAfSignalHandler<VMEPositionUtilsReadySignal> {
        @Override
        public void handleSignal(VMEPositionUtilsReadySignal signal) {
            // Needed before any camera record can convert the picked point into a VMEPosition.
            mPositionUtils = signal.mPositionUtils;
        }
    }

    @SignalHandler(signal = VMEParametersLoadedSignal.class)
    public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal> {
        @Override
        public void handleSignal(VMEParametersLoadedSignal signal) {
            // Supplies layer names for every position written by getJSONObjectForPosition.
            mVenueLayout = signal.mVenueLayout;
        }
    }

    @SignalHandler(signal = VMEPlaceDataLoadedSignal.class)
    public class PlaceDataLoadedHandler extends VgAfSignalHandler<VMEPlaceDataLoadedSignal> {
        @Override
        public void handleSignal(VMEPlaceDataLoadedSignal signal) {
            // Must arrive before place selections can be logged, because logPlaceData looks up the
            // place ID here.
            mPlaceDao = signal.mPlaceDao;
        }
    }

    @SignalHandler(signal = VMERouteRequestSignal.class)
    public class RouteRequestHandler extends VgAfSignalHandler<VMERouteRequestSignal> {
        @Override
        public void handleSignal(VMERouteRequestSignal signal) {
            logRoutingData(signal.mRouteRequest);
        }
    }

    @SignalHandler(signal = VMEPlaceInfoSignal.class)
    public class PlaceInfoHandler extends VgAfSignalHandler<VMEPlaceInfoSignal> {
        @Override
        public void handleSignal(VMEPlaceInfoSignal signal) {
            logPlaceData(signal);
        }
    }

    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {
        @Override
        public void handleSignal(VMEMapLoadedSignal signal) {
            mVgSurfaceView = signal.mVgSurfaceView;
            // The camera is kept so that logCameraData can pick the screen center inside the
            // runnable queued on mVgSurfaceView.
            mVgCamera = signal.mVgApplication.editEngine().editCamera();
        }
    }

    @SignalHandler(signal = VMEExploreSignal.class)
    public class ExploreHandler extends VgAfSignalHandler<VMEExploreSignal> {
        @Override
        public void handleSignal(VMEExploreSignal signal) {
            // The scene is stored before logging so the camera record uses the layer of the newly
            // explored scene.
            mScene = signal.mScene;
            logCameraDataWithInterval();
        }
    }

    @SignalHandler(signal = VMEMapInteractionSignal.class)
    public class MapInteractionHandler extends VgAfSignalHandler<VMEMapInteractionSignal> {
        @Override
        public void handleSignal(VMEMapInteractionSignal signal) {
            logCameraDataWithInterval();
        }
    }

    @SignalHandler(signal = VMELocationDataSignal.class)
    public class LocationDataHandler extends VgAfSignalHandler<VMELocationDataSignal> {
        @Override
        public void handleSignal(VMELocationDataSignal signal) {
            // Null locations are ignored and the previous one is kept; each accepted update also
            // drives the camera throttle.
            if (signal.mLocation != null) {
                mLocation = signal.mLocation;
                logLocationDataWithInterval();
                logCameraDataWithInterval();
            }
        }
    }

    @SignalHandler(signal = VMEBundleReadySignal.class)
    public class BundleReadyHandler extends VgAfSignalHandler<VMEBundleReadySignal> {
        @Override
        public void handleSignal(VMEBundleReadySignal signal) {
            mMapName = signal.mBundleDescriptor.mName;
        }
    }

    @SignalHandler(signal = VMEStatisticsParamsUpdatedSignal.class)
    public class StatisticsParamUpdatedHandler extends VgAfSignalHandler<VMEStatisticsParamsUpdatedSignal> {
        @Override
        public void handleSignal(VMEStatisticsParamsUpdatedSignal signal) {
            // The old parameters are kept only to detect a change of the enabled flag; other flag
            // changes take effect silently on the next log call.
            VMEStatisticsParams oldStatistics = mStatisticsParams;
            mStatisticsParams = signal.mStatisticsParams;
            if (oldStatistics.mEnabled != mStatisticsParams.mEnabled) {
                logSession();
            }
        }
    }

}
