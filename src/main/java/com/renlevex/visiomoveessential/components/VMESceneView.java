/*
 * Drives a 3D map scene on a GL surface in response to state-machine signals. Signal handlers
 * store the parameters, venue layout, bundle manifest and position utilities as they arrive, and
 * the SELECT_DATASET and LOAD_MAP states queue engine work onto the surface's GL thread. Each
 * explore signal is turned, on the calling thread, into target configs for every layer, every
 * building spatial and optionally the camera. These configs are then applied together on the GL
 * thread, animating position, alpha and visibility where allowed. Spatial lookups are cached by
 * ID, layer LOD factors are recorded after dataset selection, and dispose clears the animations
 * set under each stored config ID.
 */
package com.renlevex.visiomoveessential.components;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.libVisioMove.VgAnimationChannels;
import com.renlevex.libVisioMove.VgAnimationDescriptor;
import com.renlevex.libVisioMove.VgAnimationDescriptorRefPtr;
import com.renlevex.libVisioMove.VgAnimationRefPtr;
import com.renlevex.libVisioMove.VgFloatInterpolationFunctorDescriptor;
import com.renlevex.libVisioMove.VgFloatInterpolationFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgIAnimationCallback;
import com.renlevex.libVisioMove.VgIAnimationCallbackRefPtr;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgIDatabase;
import com.renlevex.libVisioMove.VgIEngineContext;
import com.renlevex.libVisioMove.VgIEnginePostDrawCallback;
import com.renlevex.libVisioMove.VgIEnginePostDrawCallbackRefPtr;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgLayerManager;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgLayerVector;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgQuaternionInterpolationFunctorDescriptor;
import com.renlevex.libVisioMove.VgQuaternionInterpolationFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgQuery;
import com.renlevex.libVisioMove.VgSpatialList;
import com.renlevex.libVisioMove.VgSpatialRefPtr;
import com.renlevex.libVisioMove.VgStringPair;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptor;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptorRefPtr;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.interfaces.VMEAnimationCallback;
import com.renlevex.visiomoveessential.model.VMEAppParams;
import com.renlevex.visiomoveessential.model.VMEBuilding;
import com.renlevex.visiomoveessential.model.VMEBundleManifest;
import com.renlevex.visiomoveessential.model.VMECameraConfig;
import com.renlevex.visiomoveessential.model.VMEFloor;
import com.renlevex.visiomoveessential.model.VMELayerConfig;
import com.renlevex.visiomoveessential.model.VMESceneContext;
import com.renlevex.visiomoveessential.model.VMESpatialConfig;
import com.renlevex.visiomoveessential.model.VMEState;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.model.VMEViewMode;
import com.renlevex.visiomoveessential.signals.VMEBundleReadySignal;
import com.renlevex.visiomoveessential.signals.VMECompassDataSignal;
import com.renlevex.visiomoveessential.signals.VMEDatasetSelectedSignal;
import com.renlevex.visiomoveessential.signals.VMEErrorSignal;
import com.renlevex.visiomoveessential.signals.VMEExploreSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPositionUtilsReadySignal;
import com.renlevex.visiomoveessential.signals.VMESurfaceChangedSignal;
import com.renlevex.visiomoveessential.signals.VMESurfaceRenderRequestSignal;
import com.renlevex.visiomoveessential.signals.VMESurfaceStableSignal;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;
import com.renlevex.visiomoveessential.utils.VMEViewInterface;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The component that handles the scene view.
 */
@Component
public class VMESceneView extends VgAfComponent implements VMEViewInterface {
    /**
     * Log tag for the error logged when dataset selection fails.
     */
    private static final String TAG = "VisioMoveEssential";
    private static final boolean DEBUG = false;
    // The default field of view on X axis
    private static final float kCameraFovX = 45.0f;
    // The default animation duration for spatials
    private static final float kSpatialAnimationDuration = 1.0f;
    // The default animation duration for the camera
    private static final float kCameraAnimationDuration = 0.8f;
    // The default animation duration for layer
    private static final float kLayerAnimationDuration = 0.6f;
    // Minimal value for double to verify distance bound
    private static final double kNearZeroValue = 0.001;
    // Special altitude value used to push a layer or a spatial out of sight
    private static final double kFarAwayAltitude = 1000;

    // Spatial ID : VgSpatialList (Spatials code uses it)
    private HashMap<String, VgSpatialList> mSpatialLists = new HashMap<>();

    // Layer id : Lod factor
    private HashMap<String, Float> mLayerLodFactors = new HashMap<>();

    // The view
    private ViewGroup mView = null;
    /**
     * Owns the engine application: every engine call here goes through this view. dispose sets it
     * to null, so getVgApplication cannot be used after disposal.
     */
    private VMESurfaceView mSurfaceView = null;
    /**
     * Handed out together with the surface in VMEMapLoadedSignal once the map configuration has
     * loaded.
     */
    private FrameLayout mOverlayContainer;

    // Position Utils
    private VMEPositionUtils mPositionUtils;

    // Current Scene Configuration
    private ArrayList<VMELayerConfig> mLayerConfigs;
    /**
     * Like mLayerConfigs, replaced on the GL thread by each explore request. dispose walks both
     * lists to clear the animations stored under their IDs, so they must keep the IDs that
     * animations were set with.
     */
    private ArrayList<VMESpatialConfig> mSpatialConfigs;
    /**
     * Replaced only when an explore request carries a camera move; otherwise it keeps the previous
     * target.
     */
    private VMECameraConfig mCameraConfig;
    /**
     * Holds the mode of the previous explore request until ExploreHandler overwrites it.
     * animateVisibleLayers reads it before that overwrite, so it compares the incoming request
     * with the last one.
     */
    private VMEViewMode mCurrentViewMode = VMEViewMode.UNKNOWN;
    /**
     * Scene of the previous explore request, compared by animateVisibleLayers with the incoming
     * scene's building ID before being replaced.
     */
    private VMESceneContext mCurrentScene;

    /**
     * Guards the one-time FOV override and the single VMESurfaceStableSignal broadcast; later
     * surface changes leave the camera FOV alone.
     */
    private boolean mSetFovOnce = false;
    /**
     * Set from VMEParametersLoadedSignal and read by CompassDataReceiver to decide whether
     * headings are applied.
     */
    private VMEAppParams mAppParams;
    /**
     * Buildings and floors walked by the config builders. It is set by ParametersLoadedReceiver,
     * so explore requests rely on that signal having arrived first.
     */
    private VMEVenueLayout mVenueLayout;
    /**
     * Supplies the configuration path and secret used when the LOAD_MAP state loads the map.
     */
    private VMEBundleManifest mBundleManifest;
    // ExploreSignal animation duration
    float mAnimationDuration;
    /**
     * Callback of the latest explore request. applyCameraConfig hands it to
     * StopCameraAnimationCallback when a camera animation starts.
     */
    VMEAnimationCallback mAnimationCallback;

    /**
     * The scene view component.
     *
     * @param pStateMachine the state machine.
     * @param pConfig the component configuration.
     * @throws JSONException the component construction can throw a JSONException
     */
    public VMESceneView(VgAfStateMachine pStateMachine, JSONObject pConfig) throws JSONException {
        super(pStateMachine, pConfig);

        // Inflate the view
        LayoutInflater inflater = (LayoutInflater)pStateMachine.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so it is not attached to any hierarchy until addView puts it
        // into a host container.
        mView = (ViewGroup)inflater.inflate(R.layout.scene_view, null);
        mOverlayContainer = (FrameLayout)mView.findViewById(R.id.overlay_container);
        mSurfaceView = (VMESurfaceView)mView.findViewById(R.id.surface_view);
        // The surface gets the same state machine this component was built with.
        mSurfaceView.setStateMachine(super.mStateMachine);
        // With on-demand rendering and RENDERMODE_WHEN_DIRTY, frames are drawn only when
        // requested. That is why dataset selection calls requestRender explicitly.
        mSurfaceView.setRenderOnDemand(true);
        mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * The position utils are ready.
     */
    @SignalHandler(signal = VMEPositionUtilsReadySignal.class)
    public class PositionUtilsReadyHandler extends VgAfSignalHandler<VMEPositionUtilsReadySignal> {
        @Override
        public void handleSignal(final VMEPositionUtilsReadySignal pSignal) {
            // Needed by the config builders and by both apply paths. updateCameraHeadingInThreadGL
            // is the only place that checks it for null.
            mPositionUtils = pSignal.mPositionUtils;
        }
    }

    /**
     * The surface has changed and is now visible. Set the fov only once to override the camera
     * settings.
     */
    @SignalHandler(signal = VMESurfaceChangedSignal.class)
    public class SurfaceChangedReceiver extends VgAfSignalHandler<VMESurfaceChangedSignal> {
        public void handleSignal(final VMESurfaceChangedSignal pSignal) {
            // Only the first surface change sets the horizontal FOV to 45 degrees and broadcasts
            // VMESurfaceStableSignal; every later change does nothing.
            if (!mSetFovOnce) {
                getVgApplication().editEngine().editCamera().setFovX(kCameraFovX);
                mSetFovOnce = true;
                VMESceneView.this.mStateMachine.sendBroadcast(new VMESurfaceStableSignal());
            }
        }
    }

    /**
     * The parameters.
     */
    @SignalHandler(signal = VMEParametersLoadedSignal.class)
    public class ParametersLoadedReceiver extends VgAfSignalHandler<VMEParametersLoadedSignal> {
        /**
         * Explore and compass handling both read the fields stored here.
         */
        public void handleSignal(final VMEParametersLoadedSignal pSignal) {
            mAppParams = pSignal.mAppParams;
            mVenueLayout = pSignal.mVenueLayout;
        }
    }

    /**
     * An explore request: updates the layers, spatials and camera of the scene.
     */
    @SignalHandler(signal = VMEExploreSignal.class)
    public class ExploreHandler extends VgAfSignalHandler<VMEExploreSignal> {
        /**
         * Configs are computed here from the venue layout, then applied on the GL thread through
         * queueEvent, where engine state is changed.
         */
        public void handleSignal(final VMEExploreSignal pSignal) {
            // Built before mCurrentViewMode and mCurrentScene are overwritten, because
            // animateVisibleLayers inside it must compare against the previous request.
            final ArrayList<VMELayerConfig> lLayerConfigs = getLayerConfigs(pSignal);
            final ArrayList<VMESpatialConfig> lSpatialConfigs = getSpatialConfigs(pSignal);
            final VMECameraConfig lCameraConfig = getCameraConfig(pSignal);

            mCurrentViewMode = pSignal.mViewMode;
            mCurrentScene = pSignal.mScene;
            // Runs later on the GL thread. The fields set inside are read by the apply methods on
            // that same thread, in the order shown.
            mSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // This request's own configs and callback, set on the engine's thread that applies them.
                    mLayerConfigs = lLayerConfigs;
                    mSpatialConfigs = lSpatialConfigs;
                    mAnimationCallback = pSignal.mAnimationCallback;
                    mAnimationDuration = pSignal.mAnimationDuration;
                    // Layers are applied first, then spatials, then the camera. Each apply reads
                    // the fields assigned just above.
                    applyLayerConfigs(pSignal.mAnimated);
                    applySpatialConfigs(pSignal.mAnimated);
                    // A null camera config, meaning no move was requested or no camera context was
                    // given, leaves the camera where it is and keeps the last mCameraConfig.
                    if (lCameraConfig != null) {
                        mCameraConfig = lCameraConfig;
                        applyCameraConfig(pSignal.mAnimated);
                    }
                }
            });
        }
    }

    /**
     * The bundle.
     */
    @SignalHandler(signal = VMEBundleReadySignal.class)
    public class BundleReadyReceiver extends VgAfSignalHandler<VMEBundleReadySignal> {
        public void handleSignal(final VMEBundleReadySignal pSignal) {
            // Must be stored before the LOAD_MAP state runs, since that state reads the manifest's
            // path and secret.
            mBundleManifest = pSignal.mBundleManifest;
        }
    }

    /**
     * The compass values.
     */
    @SignalHandler(signal = VMECompassDataSignal.class)
    public class CompassDataReceiver extends VgAfSignalHandler<VMECompassDataSignal> {
        public void handleSignal(final VMECompassDataSignal pSignal) {
            // Headings apply only when the compass is enabled in the loaded parameters. The camera
            // update itself is queued onto the GL thread.
            if (mAppParams.mCompassParams.mEnabled) {
                updateCameraHeading(pSignal.mDirection);
            }
        }
    }

    /** Called when a state is reached. */
    @SignalHandler(signal = VgAfStateSignal.class)
    public class StateHandler extends VgAfSignalHandler<VgAfStateSignal> {
        /**
         * Only SELECT_DATASET and LOAD_MAP trigger work; every other state falls to the empty
         * default.
         */
        public void handleSignal(final VgAfStateSignal pSignal) {
            final VMEState lState = (VMEState)pSignal.mNewState;
            switch (lState) {
                case SELECT_DATASET:
                    // Selects dataset
                    mSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            // Dataset index 0 is selected. On failure the engine's last error text
                            // is logged and broadcast as a VMEErrorSignal.
                            VgIApplication lApplication = getVgApplication();
                            VgIDatabase lDatabase = lApplication.editEngine().editDatabase();
                            // Select Dataset - We always load the first one.
                            int lFirstDatasetId = 0;
                            if (lDatabase.selectDataset(lFirstDatasetId)) {
                                // Hide all layers
                                VgLayerVector lLayerVector = getVgApplication().editEngine().editLayerManager().getLayers();
                                for (int i = 0; i < lLayerVector.size(); i++) {
                                    lLayerVector.get(i).setVisible(false);
                                }

                                // After load, a draw is done to draw the map. We check after each draw
                                // whether the map is loaded, or notify after a delay without new draw.
                                getVgApplication().editEngine().addPostDrawCallback(
                                        new VgIEnginePostDrawCallbackRefPtr(
                                                new IsMapLoadedCallback()));

                                // Forces a draw so the post-draw callback runs at least once,
                                // since the surface renders only on demand.
                                mSurfaceView.requestRender();

                                // Update all layer LOD factors
                                VgLayerVector lLayersVector = getVgApplication().editEngine().editLayerManager().editLayers();
                                for (int i = 0; i < lLayersVector.size(); i++) {
                                    VgLayerRefPtr iLayer = lLayersVector.get(i);
                                    mLayerLodFactors.put(iLayer.getName(), iLayer.getLODFactor());
                                }
                            } else {
                                String lError = getVgApplication().editEngine().getErrorString(
                                        getVgApplication().editEngine().getLastError());
                                String lErrorMessage = "ERROR: Failed to select dataset with error: " + lError;
                                Log.e(VMESceneView.TAG, lErrorMessage);
                                mStateMachine.sendBroadcast(new VMEErrorSignal(lErrorMessage));
                            }
                        }
                    });
                    break;
                case LOAD_MAP:
                    // Loads the dataconfiguration file from the bundle folder.
                    mSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the engine's last error text goes out in a
                            // VMEErrorSignal. On success the font DPI is set before
                            // VMEMapLoadedSignal hands out the surface and overlay container.
                            if (!mSurfaceView.getApplication().editEngine().editDatabase().loadConfiguration(
                                    mBundleManifest.mConfigPath,
                                    mBundleManifest.mSecret,
                                    "")) {
                                String lEngineError = mSurfaceView.getApplication().editEngine().getErrorString(mSurfaceView.getApplication().editEngine().getLastError());
                                mStateMachine.sendBroadcast(new VMEErrorSignal("Could not load map: " + lEngineError));
                            } else {
                                // Adapt font size to screen density
                                updateMapFontDPI();
                                mStateMachine.sendBroadcast(new VMEMapLoadedSignal(mSurfaceView, mOverlayContainer));
                            }
                        }
                    });
                    break;
                default:
            }
        }
    }

    /**
     * The surface will be enabled/disabled. In case of disabling, the renderer must be paused.
     * Don't forget to resume it if you need it.
     */
    @SignalHandler(signal = VMESurfaceRenderRequestSignal.class)
    public class SurfaceRenderRequestHandler extends VgAfSignalHandler<VMESurfaceRenderRequestSignal> {
        public void handleSignal(final VMESurfaceRenderRequestSignal pSignal) {
            // Enabling resumes the view before rendering, and disabling pauses rendering before
            // the view, so the two steps run in mirrored order.
            if (pSignal.mEnableRenderer) {
                mSurfaceView.onResume();
                mSurfaceView.resumeRendering();
            } else {
                mSurfaceView.pauseRendering();
                mSurfaceView.onPause();
            }
        }
    }

    // Returns the layer configuration for a Explore Signal
    private ArrayList<VMELayerConfig> getLayerConfigs(VMEExploreSignal pSignal) {
        // Produces one config for the global layer, when it has a name, and one for each floor of
        // every building. If the scene's building is not found, the current floor stays null.
        VMEViewMode lViewMode = pSignal.mViewMode;
        VMEBuilding lCurrentBuilding = mVenueLayout.mBuildings.get(pSignal.mScene.getBuildingID());
        VMEFloor lCurrentFloor = null;
        if (lCurrentBuilding != null) {
            lCurrentFloor = lCurrentBuilding.mFloors.get(pSignal.mScene.getFloorID());
        }
        // Focus buildings are the scene's building plus the building of each floor connected to
        // the current floor. Relevant floors are the current floor plus its connected floors that
        // can be resolved.
        List<VMEBuilding> lFocusBuildings = getFocusedAndConnectedBuilding(lCurrentBuilding, lCurrentFloor);
        List<VMEFloor> lRelevantFloors = getFocusedAndConnectedFloors(lCurrentFloor);
        // Animation is allowed only when the previous request was in FLOOR mode and the new scene
        // is inside the same building as the previous one.
        boolean lAnimated = animateVisibleLayers(pSignal);

        ArrayList<VMELayerConfig> lLayerConfigs = new ArrayList<>();
        // Global layer, present whatever the view mode is.
        if (mVenueLayout.mGlobalLayerName.length() > 0) {
            VMELayerConfig lConfig = new VMELayerConfig();
            lConfig.mId = mVenueLayout.mGlobalLayerName;
            lConfig.mVisible = true;
            lConfig.mHostedVisible = true;
            lConfig.mAnimated = lAnimated;
            // Starts from the LOD factor recorded at dataset selection for this layer name.
            lConfig.mLodFactor = mLayerLodFactors.get(mVenueLayout.mGlobalLayerName);
            switch (lViewMode) {
                case GLOBAL:
                    lConfig.mPosition = mPositionUtils.newPositionInScene(0.0, 0.0, 0.0);
                    break;
                case FLOOR: {
                    // In FLOOR mode the global layer is lowered by the current floor's stack
                    // height, which puts the current floor at altitude 0. For example, a stack
                    // height of 8 places the global layer at -8.
                    lConfig.mPosition = mPositionUtils.newPositionInScene(0.0, 0.0, -lCurrentFloor.mStackHeight);
                    lConfig.mVisible = true;
                    // Hide the global layer when any relevant floor is underground
                    boolean lUnderground = lRelevantFloors.stream().anyMatch(v -> v.mLevelIndex < 0);
                    if (lUnderground) {
                        lConfig.mPosition = mPositionUtils.newPositionInScene(0.0, 0.0, getFarAwayLayerAltitude());
                        lConfig.mVisible = false;
                        lConfig.mLodFactor = 0.0;
                        lConfig.mHostedVisible = false;
                    }
                    break;
                }
            }
            lLayerConfigs.add(lConfig);
        }

        // Building's layers
        for (VMEBuilding iBuilding : mVenueLayout.mBuildings.values()) {
            // The focus test uses List.contains, so building equality decides it.
            boolean lIsBuildingFocused = lFocusBuildings.contains(iBuilding);
            // Floors layers
            VMEFloor lCurrentFocusFloor = null;
            for (VMEFloor iRelevantFloor : lRelevantFloors) {
                VMEBuilding lTempBuilding = mVenueLayout.getBuildingForFloorId(iRelevantFloor.mId);
                if (lTempBuilding.equals(iBuilding)) {
                    lCurrentFocusFloor = iRelevantFloor;
                    break;
                }
            }
            for (VMEFloor iFloor : iBuilding.mFloors.values()) {
                VMELayerConfig lConfig = new VMELayerConfig();
                lConfig.mId = iFloor.mLayer;
                // Floor layers animate only in FLOOR mode and only within a focused building.
                lConfig.mAnimated = false;
                switch (lViewMode) {
                    case GLOBAL:
                        // GLOBAL mode parks every floor layer, hidden and without animation, at
                        // the fixed far-away altitude of 1000.
                        lConfig.mPosition = mPositionUtils.newPositionInScene(0.0, 0.0, kFarAwayAltitude);
                        lConfig.mVisible = false;
                        lConfig.mHostedVisible = false;
                        break;
                    case FLOOR:
                        if (lIsBuildingFocused) {
                            lConfig.mAnimated = lAnimated;
                            boolean lIsFloorFocused = lRelevantFloors.contains(iFloor);
                            // A floor in a focused building is shown if it is relevant, or if its
                            // level lies between 0 and the focused floor's level. For example,
                            // focused level 3 shows levels 0 to 3, and only the relevant floors
                            // keep hosted items and their recorded LOD.
                            if (lIsFloorFocused || (iFloor.mLevelIndex <= lCurrentFocusFloor.mLevelIndex && iFloor.mLevelIndex >= 0)) {
                                lConfig.mPosition = mPositionUtils.newPositionInScene(0.0, 0.0, iFloor.mStackHeight - lCurrentFloor.mStackHeight);
                                lConfig.mVisible = true;
                                lConfig.mHostedVisible = lIsFloorFocused;
                                lConfig.mLodFactor = lIsFloorFocused ? mLayerLodFactors.get(iFloor.mLayer) : 0.0;
                            } else {
                                // Hidden floors above the focused level go up to half the camera
                                // altitude and those below go down by the same amount. An animated
                                // move therefore travels in the direction of the floor's level.
                                if (iFloor.mLevelIndex > lCurrentFocusFloor.mLevelIndex) {
                                    lConfig.mPosition = mPositionUtils.newPositionInScene(0.0, 0.0, getFarAwayLayerAltitude());
                                } else {
                                    lConfig.mPosition = mPositionUtils.newPositionInScene(0.0, 0.0, -getFarAwayLayerAltitude());
                                }
                                lConfig.mVisible = false;
                                lConfig.mHostedVisible = false;
                                lConfig.mLodFactor = 0.0;
                            }
                        } else {
                            // Floors of unfocused buildings keep their stacked offset from the
                            // current floor but are hidden with LOD 0.
                            lConfig.mPosition = mPositionUtils.newPositionInScene(0.0, 0.0, iFloor.mStackHeight - lCurrentFloor.mStackHeight);
                            lConfig.mVisible = false;
                            lConfig.mHostedVisible = false;
                            lConfig.mLodFactor = 0.0;
                        }
                        break;
                }
                lLayerConfigs.add(lConfig);
            }
        }
        return lLayerConfigs;
    }

    // returns the camera configuration for a Explore Signal
    private VMECameraConfig getCameraConfig(VMEExploreSignal pSignal) {
        // A camera config exists only when the request asks to move the camera and also carries a
        // camera context.
        if (pSignal.mMoveCamera && pSignal.mCameraContext != null) {
            return new VMECameraConfig(pSignal.mCameraContext);
        }
        return null;
    }

    // Returns the spatial configurations for a Explore Signal
    private ArrayList<VMESpatialConfig> getSpatialConfigs(VMEExploreSignal pSignal) {
        // Produces one config per building, always targeting the scene origin. In GLOBAL mode
        // every building spatial is shown; in FLOOR mode only buildings outside the focus set are
        // shown.
        VMEBuilding lCurrentBuilding = mVenueLayout.mBuildings.get(pSignal.mScene.getBuildingID());
        VMEFloor lCurrentFloor = null;
        if (lCurrentBuilding != null) {
            lCurrentFloor = lCurrentBuilding.mFloors.get(pSignal.mScene.getFloorID());
        }
        List<VMEBuilding> lFocusBuildings = getFocusedAndConnectedBuilding(lCurrentBuilding, lCurrentFloor);

        // Spatials
        ArrayList<VMESpatialConfig> lSpatialConfigs = new ArrayList<>();
        // Building spatials
        for (VMEBuilding iBuilding : mVenueLayout.mBuildings.values()) {
            VMESpatialConfig lConfig = new VMESpatialConfig();
            lConfig.mId = iBuilding.mId;
            lConfig.mPosition = mPositionUtils.newPositionInScene(0.0, 0.0, 0.0);
            switch (pSignal.mViewMode) {
                case GLOBAL:
                    lConfig.mVisible = true;
                    break;
                case FLOOR:
                    lConfig.mVisible = !lFocusBuildings.contains(iBuilding);
                    break;
            }
            lSpatialConfigs.add(lConfig);
        }

        return lSpatialConfigs;
    }

    private void applyCameraConfig(boolean pAnimate) {
        // If the duration is default (not initialized from the states components) - take const value
        float lDuration = (mAnimationDuration == 0.0f) ? kCameraAnimationDuration : mAnimationDuration;
        animateCameraToViewPoint(mCameraConfig.getCameraContext().getViewPoint(), lDuration, pAnimate);
    }

    // Apply all layer configurations
    private void applyLayerConfigs(boolean pAnimated) {
        // Configs whose ID the layer manager cannot resolve to a valid layer are skipped.
        VgLayerManager lLayerManager = getVgApplication().editEngine().editLayerManager();
        for (VMELayerConfig iConfig : mLayerConfigs) {
            VgLayerRefPtr iLayer = lLayerManager.editLayer(iConfig.mId);
            if (!iLayer.isValid()) {
                continue; // Skip this layer.
            }
            applyLayerConfig(iLayer, iConfig, pAnimated);
        }
    }

    // apply a single layer configuration
    private void applyLayerConfig(VgLayerRefPtr pLayer, VMELayerConfig pConfig, boolean pAnimated) {
        // The layer ID also serves as the animation channel name. The running animation found
        // below is therefore the one set for this layer on an earlier request, and dispose clears
        // it under the same ID.
        String lAnimationChannelName = pConfig.mId;

        // Check moving
        VgPosition lCurrentPosition = pLayer.getPosition();
        VgPosition lTargetedPosition = pConfig.mPosition;
        // Distance between the layer's current position and its target, compared later against the
        // 0.001 threshold.
        double lDistance = mPositionUtils.computeDistance(lCurrentPosition, lTargetedPosition);

        // Check Alpha
        float[] lCurrentAlphaBox = new float[1];
        // Alpha is read from the layer's alpha animation channel through a one-element array used
        // as an out parameter.
        pLayer.getAnimationChannelValue(VgAnimationChannels.getMscAlpha()).getFloat(lCurrentAlphaBox);
        float lCurrentAlpha = lCurrentAlphaBox[0];
        float lTargetedAlpha = (pConfig.mVisible) ? 1.0f : 0.0f;
        double lDeltaAlpha = Math.abs(lTargetedAlpha - lCurrentAlpha);

        // Check if a previous animation on this channel is still running - if YES -> stop it
        VgAnimationRefPtr lAnimation = pLayer.editAnimation(lAnimationChannelName);
        // A still-playing animation is stopped. The position and alpha read just above become the
        // start values of the new state.
        if (lAnimation.isValid()) {
            if (lAnimation.isPlaying()) {
                lAnimation.stop();
            }
        }

        // Animates only when the request and the config both allow it, distance or alpha changes
        // by more than 0.001, and the layer is or will be visible. For example, a hidden layer
        // that stays hidden is always set directly.
        boolean lAnimate = pAnimated && pConfig.mAnimated && (lDistance > kNearZeroValue || lDeltaAlpha > kNearZeroValue) && (pConfig.mVisible || pLayer.isVisible());
        // LOD factor, load factor and hosted visibility are applied immediately, even when an
        // animation follows.
        pLayer.setLODFactor((float)pConfig.mLodFactor);
        // The load factor follows the LOD factor
        pLayer.setLoadFactor((float)pConfig.mLodFactor);
        pLayer.setHostedVisible(pConfig.mHostedVisible);

        if (lAnimate) {
            VgAnimationDescriptorRefPtr lDescriptor = VgAnimationDescriptor.create();
            // Layer animations always last 0.6 s; the request's duration is used only for the
            // camera.
            lDescriptor.setMDuration(kLayerAnimationDuration);

            // Only channels that actually change are added, so an alpha-only change leaves the
            // position channel out.
            if (lDistance > kNearZeroValue) {
                // Fill the vector center descriptor
                VgVectorInterpolationFunctorDescriptorRefPtr lVectorCenterDescriptor = VgVectorInterpolationFunctorDescriptor.create();
                lVectorCenterDescriptor.setMStartPosition(lCurrentPosition);
                lVectorCenterDescriptor.setMEndPosition(lTargetedPosition);
                lVectorCenterDescriptor.setMCubic(true);
                lDescriptor.getMFunctorDescriptors().set(VgAnimationChannels.getMscPositionChannel(), new VgFunctorDescriptorRefPtr(lVectorCenterDescriptor));
            }

            if (lDeltaAlpha > kNearZeroValue) {
                VgFloatInterpolationFunctorDescriptorRefPtr lFloatInterpolationFunctorDescriptor = VgFloatInterpolationFunctorDescriptor.create();
                lFloatInterpolationFunctorDescriptor.setMStartValue(lCurrentAlpha);
                lFloatInterpolationFunctorDescriptor.setMEndValue(lTargetedAlpha);
                lFloatInterpolationFunctorDescriptor.setMStartTime(0.0f);
                lFloatInterpolationFunctorDescriptor.setMEndTime(kLayerAnimationDuration);
                lDescriptor.getMFunctorDescriptors().set(new VgStringPair("", VgAnimationChannels.getMscAlpha()), new VgFunctorDescriptorRefPtr(lFloatInterpolationFunctorDescriptor));
            }

            // When showing, the layer is made visible before the fade starts. When hiding,
            // setVisible(false) is deferred to SpatialHideCallback at the animation's end.
            if (pConfig.mVisible) {
                pLayer.setVisible(true);
            } else {
                // The layer reference is wrapped as a spatial reference so the shared hide
                // callback can be used.
                SpatialHideCallback lCallback = new SpatialHideCallback(new VgSpatialRefPtr(pLayer));
                lDescriptor.setMCallback(new VgIAnimationCallbackRefPtr(lCallback));
            }

            lAnimation = getVgApplication().editEngine().editInstanceFactory().
                    instantiate(lDescriptor);
            pLayer.setAnimation(lAnimationChannelName, lAnimation);
            lAnimation.start();
        } else {
            // Without animation, position and visibility are set directly, and alpha is forced
            // through setLayerAlpha only when it differs by more than 0.001.
            pLayer.setPosition(pConfig.mPosition);
            pLayer.setVisible(pConfig.mVisible);
            if (lDeltaAlpha > kNearZeroValue) {
                setLayerAlpha(pLayer, lAnimationChannelName, lTargetedAlpha);
            }
        }
    }

    // Apply all Spatial configurations
    private void applySpatialConfigs(boolean pAnimated) {
        for (VMESpatialConfig iConfig : mSpatialConfigs) {
            // Spatials are looked up by config ID through the cache in fetchAndStoreSpatials.
            VgSpatialList iSpatialList = fetchAndStoreSpatials(iConfig.mId);
            if (iSpatialList == null) {
                continue; // Empty list
            }
            applySpatialConfig(iSpatialList, iConfig, pAnimated);
        }
    }

    // applies a single Spatial configuration
    private void applySpatialConfig(VgSpatialList pSpatialList, VMESpatialConfig pConfig, boolean pAnimated) {
        // The config ID serves both as the query ID and as the animation channel name.
        String lAnimationChannelName = pConfig.mId;
        // Only hiding is ever animated; showing always snaps into place.
        boolean lAnimationAllowed = pAnimated && !pConfig.mVisible;
        for (int i = 0; i < pSpatialList.size(); i++) {
            VgSpatialRefPtr iSpatial = pSpatialList.get(i);
            boolean lVisibilityChanged = (iSpatial.isVisible() != pConfig.mVisible);

            VgAnimationRefPtr lAnimation = iSpatial.editAnimation(lAnimationChannelName);
            // If a hide animation is still playing, a show request stops it and forces the change.
            // Another hide request leaves it running and does nothing.
            if (lAnimation.isValid()) {
                if (lAnimation.isPlaying()) {
                    if (pConfig.mVisible) {
                        lAnimation.stop();
                        lVisibilityChanged = true;
                    } else {
                        lVisibilityChanged = false;
                    }
                }
            }
            // Update visibility and move the spatial to its targeted position
            if (lVisibilityChanged) {
                VgPosition lCurrentPosition = iSpatial.asGeometry().getLocalPosition();
                // Shown spatials go to altitude 0 and hidden ones to the fixed altitude of 1000.
                double lAltitude = (pConfig.mVisible) ? 0 : getFarAwaySpatialAltitude();

                VgPosition lTargetedPosition = mPositionUtils.newPositionInScene(0.0, 0.0, lAltitude);
                if (lAnimationAllowed) {
                    VgAnimationDescriptorRefPtr lDescriptor = VgAnimationDescriptor.create();
                    lDescriptor.setMDuration(kSpatialAnimationDuration);

                    VgVectorInterpolationFunctorDescriptorRefPtr lDescriptorVectorCenter = VgVectorInterpolationFunctorDescriptor.create();

                    lDescriptorVectorCenter.setMStartPosition(lCurrentPosition);
                    lDescriptorVectorCenter.setMEndPosition(lTargetedPosition);

                    lDescriptor.getMFunctorDescriptors().set(VgAnimationChannels.getMscLocalPositionChannel(), new VgFunctorDescriptorRefPtr(lDescriptorVectorCenter));

                    if (pConfig.mVisible) {
                        iSpatial.setVisible(true);
                    } else {
                        // Visibility is cleared only when the move away finishes.
                        SpatialHideCallback lCallback = new SpatialHideCallback(iSpatial);
                        lDescriptor.setMCallback(new VgIAnimationCallbackRefPtr(lCallback));
                    }
                    lAnimation = new VgAnimationRefPtr(getVgApplication().editEngine().editInstanceFactory().instantiate(lDescriptor));
                    iSpatial.setAnimation(lAnimationChannelName, lAnimation);
                    lAnimation.start();
                } else {
                    // Without animation, visibility and local position are set together at once.
                    iSpatial.setVisible(pConfig.mVisible);
                    iSpatial.asGeometry().setLocalPosition(lTargetedPosition);
                }
            }
        }
    }

    /**
     * When animated, one animation interpolates position and orientation cubically from the
     * current viewpoint to the target. It runs as the camera animation under the "animation"
     * manipulator until StopCameraAnimationCallback selects "2D" again. When not animated, "2D" is
     * selected and the viewpoint is set at once, and no animation callback is called.
     */
    private void animateCameraToViewPoint(VgIViewPoint pViewPoint, float pDuration, boolean pAnimate) {
        if (pAnimate) {
            VgICamera lCamera = getVgApplication().editEngine().editCamera();
            VgIViewPoint lCurrentViewPoint = lCamera.getViewpoint();

            // CamerPosition descriptor
            VgVectorInterpolationFunctorDescriptorRefPtr lDescriptorVectorCenter = VgVectorInterpolationFunctorDescriptor.create();
            lDescriptorVectorCenter.setMStartPosition(lCurrentViewPoint.getMPosition());
            lDescriptorVectorCenter.setMEndPosition(pViewPoint.getMPosition());
            lDescriptorVectorCenter.setMCubic(true); // used to force cubic interpolation

            // Descriptor
            VgAnimationDescriptorRefPtr lDescriptor = VgAnimationDescriptor.create();
            lDescriptor.setMDuration(pDuration);
            lDescriptor.getMFunctorDescriptors().set(
                    VgAnimationChannels.getMscPositionChannel(), new VgFunctorDescriptorRefPtr(lDescriptorVectorCenter));

            // Sets callback to set back 2D manipulator at the end of animation.
            StopCameraAnimationCallback lCallback = new StopCameraAnimationCallback(mAnimationCallback);
            VgIAnimationCallbackRefPtr lCallbackRefPtr = new VgIAnimationCallbackRefPtr(lCallback);
            lDescriptor.setMCallback(lCallbackRefPtr);

            // Descriptor for orientation
            VgQuaternionInterpolationFunctorDescriptorRefPtr lDescriptorOrientation = VgQuaternionInterpolationFunctorDescriptor.create();
            lDescriptorOrientation.setMCubic(true); // used to force cubic interpolation
            // Heading maps to azimuth, and roll is forced to 0 at both ends.
            lDescriptorOrientation.getMStartOrientation().setMAzimuth((float)lCurrentViewPoint.getMHeading());
            lDescriptorOrientation.getMStartOrientation().setMPitch((float)lCurrentViewPoint.getMPitch());
            lDescriptorOrientation.getMStartOrientation().setMRoll(0.0f);

            lDescriptorOrientation.getMEndOrientation().setMAzimuth((float)pViewPoint.getMHeading());
            lDescriptorOrientation.getMEndOrientation().setMPitch((float)pViewPoint.getMPitch());
            lDescriptorOrientation.getMEndOrientation().setMRoll(0.0f);
            lDescriptor.getMFunctorDescriptors().set(VgAnimationChannels.getMscOrientationChannel(), new VgFunctorDescriptorRefPtr(lDescriptorOrientation));

            // Instantiation
            VgAnimationRefPtr lCameraAnimation = getVgApplication().editEngine().editInstanceFactory().instantiate(lDescriptor);
            getVgApplication().editEngine().editAnimationManager().setCameraAnimation(lCameraAnimation);

            // Change Manipulator
            getVgApplication().editManipulatorManager().selectManipulator("animation");

            // Start animation
            lCameraAnimation.start();
        } else {
            // Select the 2d manipulator
            getVgApplication().editManipulatorManager().selectManipulator("2D");
            // Apply for the new viewpoint
            getVgApplication().editEngine().editCamera().setViewpoint(pViewPoint);
        }
    }

    /**
     * True only when the previous request was in FLOOR mode, the new scene is not outside, and
     * both scenes share a building ID.
     */
    private boolean animateVisibleLayers(VMEExploreSignal pSignal) {
        return (mCurrentViewMode == VMEViewMode.FLOOR) &&
                !pSignal.mScene.isOutside() &&
                pSignal.mScene.getBuildingID().equals(mCurrentScene.getBuildingID());
    }

    // Returns the buildings that are focused and connected to the current location
    private List<VMEBuilding> getFocusedAndConnectedBuilding(VMEBuilding pCurrentBuilding, VMEFloor pCurrentFloor) {
        // Duplicates are kept, for example when a connected floor belongs to the current building;
        // callers only use contains.
        List<VMEBuilding> lFocusBuildings = new ArrayList<>();
        if (pCurrentBuilding != null) {
            lFocusBuildings.add(pCurrentBuilding);
        }
        if (pCurrentFloor != null) {
            for (String iId : pCurrentFloor.mConnectedFloors) {
                VMEBuilding building = mVenueLayout.getBuildingForFloorId(iId);
                if (building != null) {
                    lFocusBuildings.add(building);
                }
            }
        }
        // Returned read-only, so callers cannot change it.
        return Collections.unmodifiableList(lFocusBuildings);
    }

    // Returns the floors that are focused and connected to the current location
    private List<VMEFloor> getFocusedAndConnectedFloors(VMEFloor pCurrentFloor) {
        // Connected floor IDs whose building or floor cannot be found are skipped.
        List<VMEFloor> lRelevantFloors = new ArrayList<>();
        if (pCurrentFloor != null) {
            lRelevantFloors.add(pCurrentFloor);
            for (String iId : pCurrentFloor.mConnectedFloors) {
                VMEBuilding lTempBuilding = mVenueLayout.getBuildingForFloorId(iId);
                if (lTempBuilding != null) {
                    VMEFloor iFloor = lTempBuilding.getFloorWithId(iId);
                    if (iFloor != null) {
                        lRelevantFloors.add(iFloor);
                    }
                }
            }
        }
        return Collections.unmodifiableList(lRelevantFloors);
    }

    // Returns the distance from global origin to set layer configured to be out of sight
    private double getFarAwayLayerAltitude() {
        // Half of the camera's current altitude. For example, a camera at 400 gives 200, so this
        // value moves with the camera, unlike the fixed spatial altitude.
        return getVgApplication().editEngine().editCamera().getPosition().getMZOrAltitude() / 2.0;
    }

    // Return the distance from global origin to set spatials configured to be out of sight
    private double getFarAwaySpatialAltitude() {
        // Fixed altitude of 1000, independent of the camera.
        return kFarAwayAltitude;
    }

    // return the list of Spatials for the spatial Id, use the Spatial stored in memory or fetch it from engine
    private VgSpatialList fetchAndStoreSpatials(String pId) {
        // A cache hit returns the stored list. A miss runs an ID-equals query on the engine and
        // stores whatever it returns under that ID.
        final VgSpatialList lValue = mSpatialLists.get(pId);
        if (lValue != null) {
            return lValue;
        }
        // create the request
        VgQuery lQuery = new VgQuery();
        lQuery.where("ID", VgQuery.Operator.eEquals, pId);

        // execute the request
        VgSpatialList lSpatialsList = getVgApplication().editEngine().execute(lQuery);

        // store the list of spatials.
        mSpatialLists.put(pId, lSpatialsList);

        return lSpatialsList;
    }

    // Update camera heading for compass integration
    private void updateCameraHeading(final double pHeading) {
        // Queued so that the camera is changed on the GL thread.
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                updateCameraHeadingInThreadGL(pHeading);
            }
        });

    }

    // same but on the GLThead
    private void updateCameraHeadingInThreadGL(final double pHeading) {
        // Does nothing until the position utils have arrived.
        if (mPositionUtils != null) {
            VgICamera lCamera = getVgApplication().editEngine().editCamera();
            VgIViewPoint lViewPoint = lCamera.getViewpoint();

            // we want to preserve the current camera position
            VgPosition lCurrentPosition = mPositionUtils.focusPositionFromViewPoint(lViewPoint);

            // we take a vector with only the position
            VgPositionVector positions = new VgPositionVector();
            positions.add(lCurrentPosition);

            // we get a new viewpoint with the same position but with the new heading
            VgIViewPoint lNewViewPoint = lCamera.getViewpointFromPositions(
                    positions, 0L, 0L, 0L, 0L,
                    lCamera.getPitch(), pHeading);

            // and we apply it
            lCamera.setViewpoint(lNewViewPoint);
        }
    }

    /**
     * Every engine access here goes through the surface view's application.
     */
    private VgIApplication getVgApplication() {
        return mSurfaceView.getApplication();
    }

    private void setLayerAlpha(VgLayerRefPtr pLayer, String pIdentifier, float pValue) {
        VgAnimationDescriptorRefPtr lDescriptor = VgAnimationDescriptor.create();
        // Sets alpha near-instantly through a 0.001 s animation whose start and end both equal the
        // value, on the given channel name.
        lDescriptor.setMDuration(0.001f);

        VgFloatInterpolationFunctorDescriptorRefPtr lFloatInterpolationFunctorDescriptor = VgFloatInterpolationFunctorDescriptor.create();
        lFloatInterpolationFunctorDescriptor.setMStartValue(pValue);
        lFloatInterpolationFunctorDescriptor.setMEndValue(pValue);
        lFloatInterpolationFunctorDescriptor.setMStartTime(0.0f);
        lFloatInterpolationFunctorDescriptor.setMEndTime(0.001f);
        lDescriptor.getMFunctorDescriptors().set(
                new VgStringPair("", VgAnimationChannels.getMscAlpha()),
                new VgFunctorDescriptorRefPtr(lFloatInterpolationFunctorDescriptor));

        VgAnimationRefPtr lAnimation = getVgApplication().editEngine().editInstanceFactory().
                instantiate(lDescriptor);
        pLayer.setAnimation(pIdentifier, lAnimation);
        lAnimation.start();
    }

    // update the font with the screen density
    private void updateMapFontDPI() {
        DisplayMetrics metrics = mStateMachine.getContext().getResources().getDisplayMetrics();
        // The engine font DPI follows the screen's density DPI from the display metrics.
        mSurfaceView.getApplication().editEngine().editFontManager().setFontDpi(metrics.densityDpi);
    }

    // send signal if the map is loaded
    private class IsMapLoadedCallback extends VgIEnginePostDrawCallback {
        /**
         * Runs after each engine draw. When the engine reports everything loaded, it unregisters
         * itself and broadcasts VMEDatasetSelectedSignal. Otherwise it rearms a 1000 ms
         * main-thread timer that broadcasts anyway if no later draw completes the load.
         */
        private static final long mPostDrawReminderIntervalMillis = 1000;
        Handler mPostDrawReminderHandler = new Handler(Looper.getMainLooper());

        void notifyMapIsLoaded()
        {
            // Cancels the pending fallback timer before unregistering and broadcasting.
            mPostDrawReminderHandler.removeCallbacksAndMessages(null);

            getVgApplication().editEngine().removePostDrawCallback(
                    new VgIEnginePostDrawCallbackRefPtr(this));
            mStateMachine.sendBroadcast(new VMEDatasetSelectedSignal());
        }

        @Override
        public void postDraw(VgIEngineContext pEngineContext) {
            VgIApplication lApp = getVgApplication();
            if (lApp != null) {
                // Each one-element array receives a count of items still to load; only the boolean
                // result is used here.
                int[] lNumberFullTexturesToLoad = new int[1] ;
                int[] lNumberPartialTexturesToLoad = new int[1] ;
                int[] lNumberGeometriesToLoad = new int[1] ;
                int[] lNumberAnimationsGeometriesToLoad = new int[1] ;
                boolean lDataLoaded = lApp.editEngine().
                        isLoaded(lNumberFullTexturesToLoad,
                                lNumberPartialTexturesToLoad,
                                lNumberGeometriesToLoad,
                                lNumberAnimationsGeometriesToLoad);

                if (lDataLoaded) {
                    notifyMapIsLoaded();
                } else {
                    // Each unfinished draw restarts the 1000 ms delay, so the fallback fires only
                    // after a full second with no further unfinished draw.
                    mPostDrawReminderHandler.removeCallbacksAndMessages(null);
                    mPostDrawReminderHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyMapIsLoaded();
                        }
                    }, mPostDrawReminderIntervalMillis);
                }
            }
        }
    };

    // Callback use to hide stuff
    class SpatialHideCallback extends VgIAnimationCallback {
        VgSpatialRefPtr mSpatial;

        /**
         * Holds the spatial or layer to hide once its animation ends.
         */
        SpatialHideCallback(VgSpatialRefPtr pSpatial) { mSpatial = pSpatial; }

        public void onFinish(VgAnimationRefPtr pAnimation) {
            // Hides the target only if its reference is still valid and it is still visible.
            if (mSpatial != null && mSpatial.isValid()) {
                if (mSpatial.isVisible()) {
                    mSpatial.setVisible(false);
                }
            }
        }
    }

    // We need a specific callback to bring back the 2d manipulator at the end of the animation.
    class StopCameraAnimationCallback extends VgIAnimationCallback {
        /**
         * Delivered at most once, on the main thread, after the 2D manipulator is restored.
         */
        private VMEAnimationCallback mAnimationCallback;

        StopCameraAnimationCallback(VMEAnimationCallback animationCallback) {
            mAnimationCallback = animationCallback;
        }

        @Override
        public void onFinish(VgAnimationRefPtr pAnimation) {
            // The user control his manipulator - we need to change it.
            getVgApplication().editManipulatorManager().selectManipulator("2D");

            // Copied to a local so the posted runnable still has it after the field is cleared
            // below.
            VMEAnimationCallback lAnimationCallback = mAnimationCallback;
            if (lAnimationCallback != null) {
                Handler lHandler = new Handler(Looper.getMainLooper());
                lHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        lAnimationCallback.didFinish();
                    }
                });
                mAnimationCallback = null;
            }
        }
    }

    // The component has to help to add the view to the custom view
    public void addView(ViewGroup pContainer, RelativeLayout.LayoutParams pLayoutParams) {
        // Attaches only when the surface is not shown and the view has no parent; the layout
        // params are updated either way.
        if (!mSurfaceView.isShown() && mView.getParent() == null) {
            pContainer.addView(mView);
        }
        mView.setLayoutParams(pLayoutParams);
    }

    public void removeView(ViewGroup pContainer) {
        pContainer.removeView(mView);
    }

    /**
     * Returning false reports that no key is handled here.
     */
    @Override
    public boolean onKeyHandler(View v, int keyCode, KeyEvent event) {
        // We don't handle keys for the moment
        return false;
    }

    public int getViewID() {
        return R.id.sceneView;
    }

    /**
     * Lets dispose iterate the config lists even when no explore request has set them.
     */
    public static <T> Iterable<T> emptyIfNull(Iterable<T> iterable) {
        return iterable == null ? Collections.<T>emptyList() : iterable;
    }

    @Override
    public void dispose() {
        // Clear all layer and spatial animations
        for (VMELayerConfig iConfig : emptyIfNull(mLayerConfigs)) {
            VgLayerRefPtr iLayer = mSurfaceView.getApplication().editEngine().editLayerManager().editLayer(iConfig.mId);
            if (iLayer.isValid()) {
                iLayer.setAnimation(iConfig.mId, VgAnimationRefPtr.getNull());
            }
        }

        for (VMESpatialConfig iConfig : emptyIfNull(mSpatialConfigs)) {
            // May query the engine for IDs that are not cached yet.
            VgSpatialList iSpatialList = fetchAndStoreSpatials(iConfig.mId);
            if (iSpatialList == null) {
                continue; // Empty list
            }
            for (int i = 0; i < iSpatialList.size(); i++) {
                VgSpatialRefPtr iSpatial = iSpatialList.get(i);

                iSpatial.setAnimation(iConfig.mId, VgAnimationRefPtr.getNull());
            }
        }

        super.dispose();
        // Dropped after super.dispose; any later call through getVgApplication would have no
        // surface to use.
        mSurfaceView = null;
    }
}
