/*
 * Turns Android location fixes into venue positions with a building and floor scene, and
 * broadcasts accepted locations to the state machine. Signal handlers store the venue layout, the
 * map module, the layer manager and the position utilities as their signals arrive. The
 * StateReceiver arms the bridge when the state becomes SELECT_DATASET. Until then the public
 * methods return null or do nothing. createPositionFromLocation tries its strategies in a fixed
 * order (floor geofence, building geofence, single-building height match, then the layout
 * default), and the first non-null result wins.
 */
package com.renlevex.visiomoveessential.components;

import android.location.Location;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.libVisioMove.VgApplication;
import com.renlevex.libVisioMove.VgEngine;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgLayerManager;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgLayerVector;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgStringVector;
import com.renlevex.visiomoveessential.interfaces.VMELocationInterface;
import com.renlevex.visiomoveessential.model.VMEBuilding;
import com.renlevex.visiomoveessential.model.VMEFloor;
import com.renlevex.visiomoveessential.model.VMELocation;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.model.VMESceneContext;
import com.renlevex.visiomoveessential.model.VMEState;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.signals.VMELocationDataSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPositionUtilsReadySignal;
import com.renlevex.visiomoveessential.utils.VMELocationUpdateAcceptance;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

@Component
public class VMELocationAPIBridge extends VgAfComponent implements VMELocationInterface {
    private static final String TAG = "VisioMoveEssential";
    private static final boolean DEBUG = false;

    /**
     * Read by every position strategy to find buildings, floors, the global layer name and default
     * scenes; dispose sets it to null.
     */
    private VMEVenueLayout mVenueLayout;

    private VMESurfaceView mVgSurfaceView;
    private VgIMapModule mVgMapModule;
    private VgLayerManager mVgLayerManager;

    private VMEPositionUtils mPositionUtils;
    private VMELocationUpdateAcceptance mLocationUpdateAcceptance;

    /**
     * Gates updateLocation, createLocationFromLocation and createPositionFromLocation; only the
     * SELECT_DATASET state transition sets it to true.
     */
    private boolean mIsUpdateLocationReady = false;

    public VMELocationAPIBridge(VgAfStateMachine stateMachine, JSONObject parameters) throws JSONException {
        super(stateMachine, parameters);
    }

    @SignalHandler(signal = VMEParametersLoadedSignal.class)
    public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal> {
        @Override
        public void handleSignal(VMEParametersLoadedSignal parametersLoadedSignal) {
            // We store venuelayout information to be able to find the default context at any time
            mVenueLayout = parametersLoadedSignal.mVenueLayout;
        }
    }

    /**
     * Keeps the map module for geofence and height-range queries, and takes the layer manager from
     * the application's engine for the building-geofence layer scan.
     */
    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {
        @Override
        public void handleSignal(VMEMapLoadedSignal mapLoadedSignal) {
            mVgSurfaceView = mapLoadedSignal.mVgSurfaceView;
            mVgMapModule = mapLoadedSignal.mVgMapModule;

            VgApplication application = mapLoadedSignal.mVgApplication;
            VgEngine engine = application.editEngine();
            mVgLayerManager = engine.editLayerManager();
        }
    }

    @SignalHandler(signal = VMEPositionUtilsReadySignal.class)
    public class PositionUtilsReadyHandler extends VgAfSignalHandler<VMEPositionUtilsReadySignal> {
        @Override
        public void handleSignal(VMEPositionUtilsReadySignal readySignal) {
            mPositionUtils = readySignal.mPositionUtils;
        }
    }

    @SignalHandler(signal = VgAfStateSignal.class)
    public class StateReceiver extends VgAfSignalHandler<VgAfStateSignal> {
        @Override
        public void handleSignal(VgAfStateSignal stateSignal) {
            if (stateSignal.mNewState == VMEState.SELECT_DATASET) {
                mIsUpdateLocationReady = true;
                // The filter captures whatever mPositionUtils holds at this moment, so the
                // PositionUtilsReady signal has to arrive before SELECT_DATASET for the filter to
                // see it. Each new SELECT_DATASET transition replaces the filter.
                mLocationUpdateAcceptance = new VMELocationUpdateAcceptance(mPositionUtils);
            }
        }
    }

    @Override
    public void updateLocation(VMELocation location) {
        if (mIsUpdateLocationReady == true) {
            // A null location skips the acceptance filter and is broadcast as-is. A non-null
            // location is broadcast only when the filter accepts it, so rejected fixes are dropped
            // silently.
            if ((location == null) || (mLocationUpdateAcceptance.accept(location))) {
                mStateMachine.sendBroadcast(new VMELocationDataSignal(location));
            }
        }
    }

    @Override
    public VMELocation createLocationFromLocation(Location location) {
        VMEPosition position;
        if (mIsUpdateLocationReady == true) {
            position = createPositionFromLocation(location);
            if (position != null) {
                // Bearing and accuracy come straight from the Android fix; only the position is
                // converted, and a fix outside the map yields null.
                return (new VMELocation(position, location.getBearing(), location.getAccuracy()));
            }
        }
        return null;
    }

    @Override
    public VMEPosition createPositionFromLocation(Location location) {
        if (mIsUpdateLocationReady == false) {
            return null;
        }
        if (location == null) {
            return null;
        }
        // VgPosition takes longitude, latitude, altitude in x, y, z order. The VMEPosition
        // constructors below take latitude first, so the getters swap the order back.
        VgPosition vgPosition = new VgPosition(location.getLongitude(), location.getLatitude(), location.getAltitude());
        // Fixes outside the map limits are rejected here, before any geofence or layout lookup
        // runs.
        if (mPositionUtils.isPositionWithinMapLimits(vgPosition) == false) {
            return null;
        }
        // Without altitude, no floor height range can be matched, so the layout default is used
        // instead. createPositionDefault always builds a new object, so the remaining strategies
        // run only for fixes that carry altitude.
        if (location.hasAltitude() == false) {
            VMEPosition position = createPositionDefault(vgPosition);
            if (position != null) {
                return position;
            }
        }
        // Floor geofences come first because they resolve directly to a scene. The building
        // geofence then still needs a height match or falls back to that building's default scene.
        VMEPosition position = createPositionUsingFloorGeofence(vgPosition);
        if (position != null) {
            return position;
        }
        position = createPositionUsingBuildingGeofence(vgPosition);
        if (position != null) {
            return position;
        }

        position = createPositionForSingleBuilding(vgPosition);
        if (position != null) {
            return position;
        }

        position = createPositionDefault(vgPosition);
        if (position != null) {
            return position;
        }

        return null;
    }

    private VMEPosition createPositionDefault(VgPosition vgPosition) {
        VMEPosition position;
        if (mVenueLayout.isGlobalModeAvailable() == true) {
            // In global mode the position carries no scene context and a fixed altitude of 0.0.
            position = new VMEPosition(vgPosition.getMYOrLatitude(), vgPosition.getMXOrLongitude(), 0.0);
        } else {
            // Without global mode, the fix is placed on the layout's default scene whatever its
            // altitude.
            VMESceneContext sceneContext = mVenueLayout.getDefaultSceneContext();
            position = new VMEPosition(vgPosition.getMYOrLatitude(), vgPosition.getMXOrLongitude(), 0, sceneContext);

        }
        return position;
    }

    private VMEPosition createPositionForSingleBuilding(VgPosition vgPosition) {
        // Applies only to venues with exactly one building. In global mode it returns null so the
        // caller falls through to createPositionDefault.
        if (mVenueLayout.mBuildings.size() != 1) {
            return null;
        }
        if (mVenueLayout.isGlobalModeAvailable() == true) {
            return null;
        }
        VMEPosition position = null;
        // The block reads only the first building, which is the only one given the size check
        // above.
        Iterator<VMEBuilding> itBuilding = mVenueLayout.mBuildings.values().iterator();
        {
            VMEBuilding building = itBuilding.next();
            Iterator<VMEFloor> itFloor = building.mFloors.values().iterator();
            // For each floor, check whether the altitude lies within the floor layer's height range
            while (itFloor.hasNext()) {
                VMEFloor floor = itFloor.next();
                float[] fMaxHeight = new float[1];
                float[] fMinHeight = new float[1];
                // The map module returns the floor layer's height range through one-element
                // arrays. Both bounds are inclusive, and the first floor in iteration order whose
                // range holds the altitude wins. For example, altitude 4.0 matches a floor
                // spanning 3.0 to 6.0, and so does altitude 6.0. A floor whose range cannot be
                // read is skipped.
                if (mVgMapModule.getHeightRangeForLayer(floor.mLayer, fMinHeight, fMaxHeight) == true) {
                    if ((vgPosition.getMZOrAltitude() <= fMaxHeight[0]) &&
                            (vgPosition.getMZOrAltitude() >= fMinHeight[0])) {
                        VMESceneContext sceneContext = new VMESceneContext(building.mId, floor.mId);
                        position = new VMEPosition(vgPosition.getMYOrLatitude(), vgPosition.getMXOrLongitude(), 0, sceneContext);
                        break;
                    }
                }
            }
        }
        return position;
    }

    private VMEPosition createPositionUsingBuildingGeofence(VgPosition vgPosition) {
        // Each layer is queried separately by name, and any geofence key that names a building in
        // the layout identifies that building.
        VgLayerVector layerVector = mVgLayerManager.getLayers();
        // Check geofence of type building
        for (int i = 0; i < layerVector.size(); i++) {
            VgLayerRefPtr layerPtr = layerVector.get(i);
            VgStringVector geofenceKeys = new VgStringVector();
            if (mVgMapModule.getGeofences(vgPosition, layerPtr.getName(), geofenceKeys) == true) {
                for (int geofenceIndex = 0; geofenceIndex < geofenceKeys.size(); geofenceIndex++) {
                    String geofenceKey = geofenceKeys.get(geofenceIndex);
                    // Geofences of the global layer are not buildings and are skipped.
                    if (geofenceKey.equals(mVenueLayout.mGlobalLayerName) == false) {
                        VMEBuilding building = mVenueLayout.mBuildings.get(geofenceKey);
                        if (building != null) {
                            // We found the building
                            // Now check if we have a floor at this position
                            Iterator<VMEFloor> itFloor = building.mFloors.values().iterator();
                            // Same inclusive height-range test as the single-building case,
                            // limited to the floors of the matched building.
                            while (itFloor.hasNext()) {
                                VMEFloor floor = itFloor.next();
                                float[] fMaxHeight = new float[1];
                                float[] fMinHeight = new float[1];
                                if (mVgMapModule.getHeightRangeForLayer(floor.mLayer, fMinHeight, fMaxHeight) == true) {
                                    if ((vgPosition.getMZOrAltitude() <= fMaxHeight[0]) &&
                                            (vgPosition.getMZOrAltitude() >= fMinHeight[0])) {
                                        VMESceneContext sceneContext = new VMESceneContext(building.mId, floor.mId);
                                        return new VMEPosition(vgPosition.getMYOrLatitude(), vgPosition.getMXOrLongitude(), 0, sceneContext);
                                    }
                                }
                            }
                            // When no floor's height range holds the altitude, the building's
                            // default scene is still returned. The first building found therefore
                            // ends the search and later layers are never checked.
                            VMESceneContext sceneContext = building.getDefaultScene();
                            return  new VMEPosition(vgPosition.getMYOrLatitude(), vgPosition.getMXOrLongitude(), 0, sceneContext);
                        }
                    }
                }
            }
        }
        return null;
    }

    private VMEPosition createPositionUsingFloorGeofence(VgPosition vgPosition) {
        VgStringVector geofenceKeys = new VgStringVector();
        // The call's return value is ignored; if no geofence is found the key vector stays empty
        // and the method returns null. Each key is treated as a layer name and mapped to its scene
        // context, and the first key with a known scene wins.
        mVgMapModule.getGeofences(vgPosition, geofenceKeys);
        for (int geofenceIndex = 0; geofenceIndex < geofenceKeys.size(); geofenceIndex++) {
            String geofenceKey = geofenceKeys.get(geofenceIndex);
            if (geofenceKey.equals(mVenueLayout.mGlobalLayerName) == false) {
                VMESceneContext sceneContext = mVenueLayout.getSceneForLayerName(geofenceKey);
                if (sceneContext != null) {
                    return new VMEPosition(vgPosition.getMYOrLatitude(), vgPosition.getMXOrLongitude(), 0, sceneContext);
                }
            }
        }
        return null;
    }

    @Override
    public void dispose() {
        super.dispose();
        mVgLayerManager = null;
        mVenueLayout = null;
        mVgMapModule = null;
    }

}
