package com.renlevex.visiomoveessential.components;

import android.os.Handler;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.visiomoveessential.interfaces.VMEMapInterface;
import com.renlevex.visiomoveessential.model.VMEBuilding;
import com.renlevex.visiomoveessential.model.VMESceneContext;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.model.VMEViewMode;
import com.renlevex.visiomoveessential.signals.VMEExploreRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEExploreSignal;
import com.renlevex.visiomoveessential.signals.VMEMapInteractionSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPositionUtilsReadySignal;
import com.renlevex.visiomoveessential.utils.VMEPoiDao;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This component drives the exploration by the camera: once the user has moved the map, the building under the
 * camera's focus point (inside its place's bounding positions) becomes the focused building, through an explore
 * request with a scene update, which changes the focused scene (its floors, the building markers) without moving
 * the camera.
 * It relies on the explore solver, which handles an explore request with a scene update without moving the camera;
 * on the venue layout, which tells for each building whether it can be explored when it is not the current building
 * (exploreTo) and whether the current building can be left (exploreFrom); and on VMEPositionUtils, which computes
 * the camera's focus point.
 * It acts only after the user's interactions, so its own requests (which don't move the camera) start no loop.
 */
@Component
public class VMECameraDrivenExplorer extends VgAfComponent {

    // Delay after the last interaction before the focused building is updated (the user may still be moving the map)
    private static final long kExploreDelayMillis = 500;

    private VMESurfaceView mSurfaceView;
    private VgICamera mCamera;
    private VMEVenueLayout mVenueLayout;
    private VMEPositionUtils mPositionUtils;
    private VMEPoiDao mPoiDao;
    private VMESceneContext mScene;
    private VMEViewMode mViewMode;
    private final Handler mHandler;
    private final Runnable mExploreRunnable = new Runnable() {
        @Override
        public void run() {
            exploreBuildingUnderCamera();
        }
    };

    public VMECameraDrivenExplorer(VgAfStateMachine stateMachine, JSONObject attributes)
            throws JSONException {
        super(stateMachine, attributes);
        mHandler = new Handler(mStateMachine.getContext().getMainLooper());
    }

    @Override
    public void dispose() {
        mHandler.removeCallbacks(mExploreRunnable);
        super.dispose();
    }

    private void exploreBuildingUnderCamera() {
        if (mSurfaceView == null || mVenueLayout == null || mPositionUtils == null || mPoiDao == null
                || mScene == null) {
            return;
        }
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                final String buildingID = getBuildingIDAt(mPositionUtils.focusPositionFromViewPoint(mCamera.getViewpoint()));
                mStateMachine.post(new Runnable() {
                    @Override
                    public void run() {
                        requestExploreIfAllowed(buildingID);
                    }
                });
            }
        });
    }

    private String getBuildingIDAt(VgPosition position) {
        if (position == null) {
            return null;
        }
        for (VMEBuilding building : mVenueLayout.mBuildings.values()) {
            VgPOIDescriptor poi = mPoiDao.get(building.mId);
            if (poi != null && poi.getMBoundingPositions().size() > 2) {
                // Closed polygon of the building's bounding positions
                VgPositionVector polygon = new VgPositionVector();
                for (int i = 0; i < poi.getMBoundingPositions().size(); i++) {
                    polygon.add(new VgPosition(poi.getMBoundingPositions().get(i)));
                }
                polygon.add(new VgPosition(poi.getMBoundingPositions().get(0)));
                if (mPositionUtils.isInside2D(position, polygon)) {
                    return building.mId;
                }
            }
        }
        return null;
    }

    private void requestExploreIfAllowed(String buildingID) {
        if (buildingID == null || buildingID.equals(mScene.getBuildingID())) {
            return;
        }
        VMEBuilding focusedBuilding = mVenueLayout.mBuildings.get(mScene.getBuildingID());
        VMEBuilding building = mVenueLayout.mBuildings.get(buildingID);
        if ((focusedBuilding != null && Boolean.FALSE.equals(focusedBuilding.mExploreFrom))
                || Boolean.FALSE.equals(building.mExploreTo)) {
            return;
        }
        mStateMachine.sendBroadcast(new VMEExploreRequestSignal(
                VMEMapInterface.SceneUpdate.newViewModeBuildingID(mViewMode, buildingID), true));
    }

    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {
        @Override
        public void handleSignal(VMEMapLoadedSignal signal) {
            mSurfaceView = signal.mVgSurfaceView;
            mCamera = signal.mVgApplication.editEngine().editCamera();
        }
    }

    @SignalHandler(signal = VMEParametersLoadedSignal.class)
    public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal> {
        @Override
        public void handleSignal(VMEParametersLoadedSignal signal) {
            mVenueLayout = signal.mVenueLayout;
        }
    }

    @SignalHandler(signal = VMEPositionUtilsReadySignal.class)
    public class PositionUtilsReadyHandler extends VgAfSignalHandler<VMEPositionUtilsReadySignal> {
        @Override
        public void handleSignal(VMEPositionUtilsReadySignal signal) {
            mPositionUtils = signal.mPositionUtils;
        }
    }

    @SignalHandler(signal = VMEPlaceDataLoadedSignal.class)
    public class PlaceDataLoadedHandler extends VgAfSignalHandler<VMEPlaceDataLoadedSignal> {
        @Override
        public void handleSignal(VMEPlaceDataLoadedSignal signal) {
            mPoiDao = signal.mPoiDao;
        }
    }

    @SignalHandler(signal = VMEExploreSignal.class)
    public class ExploreHandler extends VgAfSignalHandler<VMEExploreSignal> {
        @Override
        public void handleSignal(VMEExploreSignal signal) {
            mScene = signal.mScene;
            mViewMode = signal.mViewMode;
        }
    }

    @SignalHandler(signal = VMEMapInteractionSignal.class)
    public class MapInteractionHandler extends VgAfSignalHandler<VMEMapInteractionSignal> {
        @Override
        public void handleSignal(VMEMapInteractionSignal signal) {
            mHandler.removeCallbacks(mExploreRunnable);
            mHandler.postDelayed(mExploreRunnable, kExploreDelayMillis);
        }
    }
}
