/*
 * Turns explore requests into explore broadcasts that carry a view mode, a focused building and
 * floor and, for camera updates, a computed camera viewpoint. An explore request is either a
 * camera update with targets or a venue scene update. The signal handlers fill the shared fields
 * with the camera, surface view, parameters, lookups and manipulator. Requests that arrive before
 * the dataset is selected, the surface is stable and the manipulator is set are held in a FIFO
 * list. Once all three hold, a default request is added if the list is empty and every held
 * request is re-sent through the state machine. Each request is then interpreted on the surface
 * view's event queue, and the focused building and floor change only when it proves valid.
 */
package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.visiomoveessential.interfaces.VMEAnimationCallback;
import com.renlevex.visiomoveessential.interfaces.VMEMapInterface.CameraHeading;
import com.renlevex.visiomoveessential.interfaces.VMEMapInterface.CameraUpdate;
import com.renlevex.visiomoveessential.model.VMEAppParams;
import com.renlevex.visiomoveessential.model.VMEBuilding;
import com.renlevex.visiomoveessential.model.VMECameraContext;
import com.renlevex.visiomoveessential.model.VMECameraHeadingCurrent;
import com.renlevex.visiomoveessential.model.VMECameraHeadingPOI;
import com.renlevex.visiomoveessential.model.VMECameraHeadingValue;
import com.renlevex.visiomoveessential.model.VMEFloor;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.model.VMESceneContext;
import com.renlevex.visiomoveessential.model.VMESceneUpdateVenue;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.model.VMEViewMode;
import com.renlevex.visiomoveessential.signals.VMEDatasetSelectedSignal;
import com.renlevex.visiomoveessential.signals.VMEExploreRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEExploreSignal;
import com.renlevex.visiomoveessential.signals.VMEManipulatorReadySignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPositionUtilsReadySignal;
import com.renlevex.visiomoveessential.signals.VMESurfaceStableSignal;
import com.renlevex.visiomoveessential.utils.VMEPlaceDao;
import com.renlevex.visiomoveessential.utils.VMEPoiDao;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class VMEExploreSolver extends VgAfComponent {

    // Private Fields
    private VgICamera mVgCamera;
    /**
     * Its queueEvent runs all request interpretation, so the focus fields are written from that
     * queued work rather than from the signal handlers.
     */
    private VMESurfaceView mVgSurfaceView;

    private VMEAppParams mAppParams;
    /**
     * Supplies the altitude limits used for sanitizing and the boundary check that can reject a
     * computed camera context.
     */
    private VMEManipulator mManipulator;
    private VMEPlaceDao mPlaceDao;
    private VMEPoiDao mPoiDao;
    private VMEPositionUtils mPositionUtils;
    private VMEVenueLayout mVenueLayout;

    /**
     * Seeded from the venue's default scene context when parameters load and replaced by each
     * valid request. These two IDs are the fallback whenever a request resolves to no scene or to
     * an outside scene.
     */
    private String mFocusedBuildingID;
    private String mFocusedFloorID;
    /**
     * The last valid view mode plus the request's animation settings; postExploreNotification
     * copies all three into the broadcast.
     */
    private VMEViewMode mViewMode;
    private float mAnimationDuration;
    private VMEAnimationCallback mAnimationCallback;

    /**
     * Holds requests in arrival order until the component is ready. The list is emptied only
     * through queueExploreRequest(null).
     */
    private List<VMEExploreRequestSignal> mExploreRequestFifoQueue = new ArrayList<>();
    /**
     * Readiness also needs a non-null manipulator; see isReadyToHandleExploreRequests.
     */
    private boolean mIsDatasetSelected = false;
    private boolean mIsSurfaceStable = false;

    private final static String TAG = "VisioMoveEssential";

    // Altitude limits used when the targets have no extent
    private static final double CAMERA_MIN_ALTITUDE_POI = 30.0;
    /**
     * When the targets span zero length, the caller's range is narrowed into [30, 100]. For
     * example, a range of 10..1000 becomes 30..100, while a narrower range such as 50..80 is kept.
     */
    private static final double CAMERA_MAX_ALTITUDE_POI = 100.0;

    // Signals Handlers
    @SignalHandler(signal = VMEDatasetSelectedSignal.class)
    public class DatasetSelectedHandler extends VgAfSignalHandler<VMEDatasetSelectedSignal> {
        @Override
        public void handleSignal(VMEDatasetSelectedSignal pSignal) {
            mIsDatasetSelected = true;
            // Readiness can be completed by this signal, the surface-stable signal or the
            // manipulator signal, so each of the three tries the flush.
            postInitialExploreRequestIfReady();
        }
    }

    @SignalHandler(signal = VMEExploreRequestSignal.class)
    public class ExploreRequestHandler extends VgAfSignalHandler<VMEExploreRequestSignal> {
        @Override
        public void handleSignal(VMEExploreRequestSignal pSignal) {
            // While not ready, requests are only stored. They are re-sent later by
            // postAndEmptyExploreRequestQueue.
            if (isReadyToHandleExploreRequests()) {
                interpretExploreRequestAndBroadcastExplore(pSignal);
            } else {
                queueExploreRequest(pSignal);
            }
        }
    }

    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {
        @Override
        public void handleSignal(VMEMapLoadedSignal pSignal) {
            mVgCamera = pSignal.mVgApplication.editEngine().editCamera();
            mVgSurfaceView = pSignal.mVgSurfaceView;
        }
    }

    @SignalHandler(signal = VMEParametersLoadedSignal.class)
    public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal> {
        @Override
        public void handleSignal(VMEParametersLoadedSignal pSignal) {
            mVenueLayout = pSignal.mVenueLayout;
            mAppParams = pSignal.mAppParams;

            // The default scene gives the initial focus used until the first valid request, and
            // the initial camera update targets its building.
            VMESceneContext defaultSceneContext = mVenueLayout.getDefaultSceneContext();
            mFocusedBuildingID = defaultSceneContext.getBuildingID();
            mFocusedFloorID = defaultSceneContext.getFloorID();
        }
    }

    @SignalHandler(signal = VMEPositionUtilsReadySignal.class)
    public class PositionUtilsReadyHandler extends VgAfSignalHandler<VMEPositionUtilsReadySignal> {
        @Override
        public void handleSignal(VMEPositionUtilsReadySignal pSignal) {
            mPositionUtils = pSignal.mPositionUtils;
        }
    }

    /**
     * Receives place data loaded signal when initializing.
     */
    @SignalHandler(signal = VMEPlaceDataLoadedSignal.class)
    public class PlaceDataLoadedHandler extends VgAfSignalHandler<VMEPlaceDataLoadedSignal> {
        @Override
        public void handleSignal(VMEPlaceDataLoadedSignal pSignal) {
            mPlaceDao = pSignal.mPlaceDao;
            mPoiDao = pSignal.mPoiDao;
        }
    }

    @SignalHandler(signal = VMESurfaceStableSignal.class)
    public class SurfaceStableHandler extends VgAfSignalHandler<VMESurfaceStableSignal> {
        @Override
        public void handleSignal(VMESurfaceStableSignal pSignal) {
            // Like the dataset flag, this is set once and never reset.
            mIsSurfaceStable = true;
            postInitialExploreRequestIfReady();
        }
    }

    /**
     * Receives VMEManipulator ready signal when initializing.
     */
    @SignalHandler(signal = VMEManipulatorReadySignal.class)
    public class VMEManipulatorReadyHandler extends VgAfSignalHandler<VMEManipulatorReadySignal> {
        @Override
        public void handleSignal(VMEManipulatorReadySignal pSignal) {
            // Set last among the three readiness conditions in any order, so the null check in
            // isReadyToHandleExploreRequests doubles as a flag.
            mManipulator = pSignal.mManipulator;
            postInitialExploreRequestIfReady();
        }
    }

    // Constructor
    public VMEExploreSolver(VgAfStateMachine pStateMachine, JSONObject pServiceDesc) throws JSONException {
        super(pStateMachine, pServiceDesc);
    }

    @Override
    public void dispose() {
        // DO NOT remove super.dispose() call
        // when overriding dispose() method
        super.dispose();
    }

    // Private Methods
    private void createAndAddDefaultExploreRequestToQueueIfNecessary() {
        // The default view is added only when nothing is already queued. Any request made before
        // readiness therefore replaces the initial global or floor view rather than following it.
        if (mExploreRequestFifoQueue.isEmpty()) {
            // If Explore Requests Queue is empty, post global or floor Explore Request
            CameraUpdate defaultCameraUpdate = getInitialCameraUpdate();
            VMEExploreRequestSignal defaultExploreRequestSignal = new VMEExploreRequestSignal(defaultCameraUpdate, false);
            queueExploreRequest(defaultExploreRequestSignal);
        }
    }

    private VMECameraContext getCameraContext(CameraUpdate pCameraUpdate) {
        // Builds the point set that the camera must frame. POI IDs contribute their bounding
        // positions, and VMEPosition targets contribute one converted point each.
        VgPositionVector targetsBoundingPositions = new VgPositionVector();
        for (Object targetObject : pCameraUpdate.getTargets()) {
            if (targetObject instanceof String) {
                String placeID = (String) targetObject;
                // An ID unknown to the POI lookup adds no points at all.
                VgPOIDescriptor poi = mPoiDao.get(placeID);
                if (poi != null) {
                    // Add the poi's bounding positions as they are
                    for (int i = 0; i < poi.getMBoundingPositions().size(); i++) {
                        VgPosition boundingPosition = new VgPosition(poi.getMBoundingPositions().get(i));
                        targetsBoundingPositions.add(boundingPosition);
                    }
                    // If there is more than one bounding position, also add each of them at the altitude of the poi's center
                    if (poi.getMBoundingPositions().size() > 1) {
                        for (int i = 0; i < poi.getMBoundingPositions().size(); i++) {
                            VgPosition boundingPositionWithPOIAltitude = new VgPosition(poi.getMBoundingPositions().get(i));
                            boundingPositionWithPOIAltitude.setMZOrAltitude(poi.getMCenter().getMZOrAltitude());
                            targetsBoundingPositions.add(boundingPositionWithPOIAltitude);
                        }
                    }
                }
            } else if (targetObject instanceof VMEPosition) {
                VMEPosition vmePosition = (VMEPosition) targetObject;
                // Add the position's lat & lon to the vector of positions
                VgPosition position = mPositionUtils.convertVMEPosition(vmePosition);
                if (position != null)
                    targetsBoundingPositions.add(position);
            }
        }
        double minAltitude = pCameraUpdate.getMinAltitude();
        double maxAltitude = pCameraUpdate.getMaxAltitude();

        // Case of vector of length zero (e.g. only one poi in cameraUpdate positions vector)
        if (0 == mPositionUtils.getVectorLength(targetsBoundingPositions)) {
            minAltitude = Math.max(minAltitude, CAMERA_MIN_ALTITUDE_POI);
            maxAltitude = Math.min(maxAltitude, CAMERA_MAX_ALTITUDE_POI);
        }

        // Compute viewpoint
        VgIViewPoint viewPoint = mVgCamera.getViewpointFromPositions(targetsBoundingPositions,
                pCameraUpdate.getPaddingTop(),
                pCameraUpdate.getPaddingBottom(),
                pCameraUpdate.getPaddingLeft(),
                pCameraUpdate.getPaddingRight(),
                mAppParams.mExploreParams.mPitch,
                getHeading(pCameraUpdate.getHeading()),
                minAltitude,
                maxAltitude);

        // Convert viewpoint's position to WGS84
        viewPoint.setMPosition(mPositionUtils.geoConvertToWGS84(viewPoint.getMPosition()));

        // Create a camera context with the viewpoint
        VMECameraContext vmeCameraContext = new VMECameraContext(viewPoint);

        // If viewpoint is outside boundaries, don't return a viewpoint
        if (!mManipulator.isCameraContextWithinBoundaries(vmeCameraContext)) {
            vmeCameraContext = null;
        }

        return vmeCameraContext;
    }

    /**
     * Never returns null. A null or outside scene keeps the current focused building and floor,
     * and an inside scene replaces both.
     */
    private VMESceneContext getFocusedSceneContext(VMESceneContext pSceneContext) {
        String buildingID = mFocusedBuildingID;
        String floorID = mFocusedFloorID;

        if (pSceneContext != null && !pSceneContext.isOutside()) {
            buildingID = pSceneContext.getBuildingID();
            floorID = pSceneContext.getFloorID();
        }

        return new VMESceneContext(buildingID, floorID);
    }

    /**
     * A current heading, or any heading type not listed, reads the live camera heading. A POI
     * heading uses the POI's stored heading, or 0.0 if the ID is not found. A value heading uses
     * its own number.
     */
    private double getHeading(CameraHeading pHeading) {
        double heading = 0.0;
        if (pHeading instanceof VMECameraHeadingCurrent) {
            heading = mVgCamera.getHeading();
        } else if (pHeading instanceof VMECameraHeadingPOI) {
            VMECameraHeadingPOI cameraHeadingPOI = (VMECameraHeadingPOI)pHeading;
            VgPOIDescriptor poi = mPoiDao.get(cameraHeadingPOI.getPlaceID());
            if (poi != null) {
                heading = poi.getMHeading();
            }
        } else if (pHeading instanceof VMECameraHeadingValue) {
            heading = ((VMECameraHeadingValue)pHeading).getHeading();
        } else {
            heading = mVgCamera.getHeading();
        }
        return heading;
    }

    /**
     * Global mode is preferred and frames the global layer. Otherwise the focused building is
     * framed in floor mode. If neither mode is available, the update has no targets and an UNKNOWN
     * mode, which getViewMode later maps to FLOOR because an empty target list gives an outside
     * scene.
     */
    private CameraUpdate getInitialCameraUpdate() {
        List<String> targets = new ArrayList<String>();
        VMEViewMode viewMode = VMEViewMode.UNKNOWN;
        CameraHeading heading = VMECameraHeadingCurrent.newCurrent();

        if (mVenueLayout.isGlobalModeAvailable()) {
            targets.add(mVenueLayout.mGlobalLayerName);
            viewMode = VMEViewMode.GLOBAL;
            heading = VMECameraHeadingCurrent.newPlaceID(mVenueLayout.mGlobalLayerName);
        } else if (mVenueLayout.isFloorModeAvailable()) {
            targets.add(mFocusedBuildingID);
            viewMode = VMEViewMode.FLOOR;
            heading = VMECameraHeadingPOI.newPlaceID(mFocusedBuildingID);
        }

        return new CameraUpdate.Builder()
                .setTargets(targets)
                .setViewMode(viewMode)
                .setHeading(heading)
                .build();
    }

    /**
     * Only the first target decides the scene; later targets affect only the camera framing. An
     * empty list yields an outside scene, and a target of any other type yields null.
     */
    private VMESceneContext getSceneContext(CameraUpdate pCameraUpdate) {
        VMESceneContext sceneContext = null;
        if (pCameraUpdate.getTargets().size() == 0) {
            sceneContext = new VMESceneContext();
        } else {
            Object target = pCameraUpdate.getTargets().get(0);
            if (target instanceof String) {
                String placeID = (String) target;
                sceneContext = getSceneContextForID(placeID);
            } else if (target instanceof VMEPosition) {
                VMEPosition vmePosition = (VMEPosition) target;
                sceneContext = vmePosition.getScene();
            }
        }
        return sceneContext;
    }

    /**
     * A floor ID takes priority over a building ID. For example, building B2 with floor F1
     * resolves through F1's owning building, and B2 is ignored.
     */
    private VMESceneContext getSceneContext(String pBuildingID, String pFloorID) {
        VMESceneContext sceneContext = null;
        if (pBuildingID == null && pFloorID == null) {
            sceneContext = getSceneContextForOutside();
        } else if (pFloorID != null) {
            sceneContext = getSceneContextForFloorID(pFloorID);
        } else if (pBuildingID != null) {
            sceneContext = getSceneContextForBuildingID(pBuildingID);
        }
        return sceneContext;
    }

    /**
     * Tries three rules in order. For example, with focus B1/F2: target B1 keeps B1/F2. Target B2,
     * where F2 lists a connected floor of B2, moves to that floor. Any other B2 target takes B2's
     * default scene.
     */
    private VMESceneContext getSceneContextForBuildingID(String pBuildingID) {
        VMESceneContext sceneContext = getSceneContextForBuildingIDIfSameAsFocusedBuilding(pBuildingID);

        if (sceneContext == null) {
            sceneContext = getSceneContextForBuildingIDIfConnectedToFocusedFloor(pBuildingID);
        }

        if (sceneContext == null) {
            sceneContext = getSceneContextForBuildingIDIfDifferentToFocusedBuilding(pBuildingID);
        }

        return sceneContext;
    }

    private VMESceneContext getSceneContextForBuildingIDIfConnectedToFocusedFloor(String pBuildingID) {
        VMESceneContext sceneContext = null;
        VMEBuilding building = mVenueLayout.mBuildings.get(pBuildingID);
        if (building != null) {
            VMEBuilding focusedBuilding = mVenueLayout.mBuildings.get(mFocusedBuildingID);
            if (focusedBuilding != null) {
                VMEFloor focusedFloor = focusedBuilding.getFloorWithId(mFocusedFloorID);
                if (focusedFloor != null) {
                    // If the focused floor is connected to one of
                    // the floors of the target building, return that floor
                    for (String connectedFloorID : focusedFloor.mConnectedFloors) {
                        VMEBuilding connectedFloorBuilding = mVenueLayout.getBuildingForFloorId(connectedFloorID);
                        if (connectedFloorBuilding != null) {
                            if (building.mId.equals(connectedFloorBuilding.mId)) {
                                sceneContext = new VMESceneContext(building.mId, connectedFloorID);
                            }
                        }
                    }
                }
            }
        }
        return sceneContext;
    }

    private VMESceneContext getSceneContextForBuildingIDIfDifferentToFocusedBuilding(String pBuildingID) {
        VMESceneContext sceneContext = null;
        VMEBuilding building = mVenueLayout.mBuildings.get(pBuildingID);
        if (building != null) {
            sceneContext = building.getDefaultScene();
        }
        return sceneContext;
    }

    private VMESceneContext getSceneContextForBuildingIDIfSameAsFocusedBuilding(String pBuildingID) {
        VMESceneContext sceneContext = null;
        // Dereferences mFocusedBuildingID, so the focus seeded from the default scene must hold a
        // building ID for this comparison.
        if (mFocusedBuildingID.contentEquals(pBuildingID)) {
            sceneContext = new VMESceneContext(mFocusedBuildingID, mFocusedFloorID);
        }
        return sceneContext;
    }

    private VMESceneContext getSceneContextForFloorID(String pFloorID) {
        VMESceneContext sceneContext = null;
        VMEBuilding building = mVenueLayout.getBuildingForFloorId(pFloorID);
        if (building != null) {
            sceneContext = new VMESceneContext(building.mId, pFloorID);
        }
        return sceneContext;
    }

    /**
     * The checks run in a fixed order: global layer name, building, floor, then POI. An ID that
     * matches more than one rule takes the first. An ID matching none returns null, and
     * getFocusedSceneContext then keeps the current focus.
     */
    private VMESceneContext getSceneContextForID(String pID) {
        VMESceneContext sceneContext = null;
        if (isOutside(pID)) {
            sceneContext = getSceneContextForOutside();
        } else if (isBuildingID(pID)) {
            sceneContext = getSceneContextForBuildingID(pID);
        } else if (isFloorID(pID)) {
            sceneContext = getSceneContextForFloorID(pID);
        } else if (isPoiID(pID)) {
            sceneContext = getSceneContextForPoiID(pID);
        }
        return sceneContext;
    }

    private VMESceneContext getSceneContextForOutside() {
        return new VMESceneContext();
    }

    /**
     * The POI's layer name is mapped to a building and floor by the venue layout. A missing POI
     * returns null.
     */
    private VMESceneContext getSceneContextForPoiID(String pPoiID) {
        VMESceneContext sceneContext = null;
        VgPOIDescriptor poi = mPoiDao.get(pPoiID);
        if (poi != null) {
            String layerName = poi.getMLayerName();
            sceneContext = mVenueLayout.getSceneForLayerName(layerName);
        }
        return sceneContext;
    }

    private VMESceneContext getSceneContextFromSceneUpdate(VMESceneUpdateVenue pSceneUpdate) {
        return getSceneContext(pSceneUpdate.getBuildingID(), pSceneUpdate.getFloorID());
    }

    /**
     * Resolves the requested mode against what the venue offers. For example, GLOBAL without
     * global mode becomes FLOOR for an inside scene and UNKNOWN for an outside one. FLOOR without
     * floor mode falls back to GLOBAL, or to UNKNOWN if neither mode exists. UNKNOWN becomes
     * GLOBAL only for an outside scene in a venue with global mode, and FLOOR otherwise.
     */
    private VMEViewMode getViewMode(VMEViewMode pViewMode, VMESceneContext pSceneContext) {
        VMEViewMode viewMode = VMEViewMode.UNKNOWN;
        switch (pViewMode) {
            case GLOBAL:
                if (mVenueLayout.isGlobalModeAvailable()) {
                    viewMode = VMEViewMode.GLOBAL;
                } else {
                    if (pSceneContext.isOutside()) {
                        viewMode = VMEViewMode.UNKNOWN;
                    } else {
                        viewMode = VMEViewMode.FLOOR;
                    }
                }
                break;
            case FLOOR:
                if (mVenueLayout.isFloorModeAvailable()) {
                    viewMode = VMEViewMode.FLOOR;
                } else {
                    if (mVenueLayout.isGlobalModeAvailable()) {
                        viewMode = VMEViewMode.GLOBAL;
                    } else {
                        viewMode = VMEViewMode.UNKNOWN;
                    }
                }
                break;
            case UNKNOWN:
                if (pSceneContext.isOutside() && mVenueLayout.isGlobalModeAvailable()) {
                    viewMode = VMEViewMode.GLOBAL;
                } else {
                    viewMode = VMEViewMode.FLOOR;
                }
                break;
            default:
                viewMode = VMEViewMode.UNKNOWN;
                break;
        }
        return viewMode;
    }

    private void interpretExploreRequestAndBroadcastExplore(final VMEExploreRequestSignal pSignal) {
        // The work is posted through queueEvent and runs later, so the focus fields read by
        // postExploreNotification are set inside the same queued run.
        mVgSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                VMECameraContext cameraContext = null;
                VMESceneContext sceneContext = null;
                VMESceneContext focusSceneContext = null;
                VMEViewMode viewMode = VMEViewMode.UNKNOWN;
                Boolean validExploreRequest = false;

                // There are two kinds of requests: explore request with camera update and explore request with a scene update
                // If it is a camera update explore, we must first sanitize the input and then retrieve the corresponding scene context, from which we deduce the focused scene context
                if (pSignal.mCameraUpdate != null) {
                    // Sanitize the camera update (adapt altitude if outside boundaries, remove positions if outside boundaries etc.)
                    CameraUpdate sanitizedCameraUpdate = sanitizeCameraUpdate(pSignal.mCameraUpdate);

                    // The target of the camera update allows us to deduce the destination viewmode, the camera context and the scene context corresponding to the explore update
                    viewMode = pSignal.mCameraUpdate.getViewMode();
                    cameraContext = getCameraContext(sanitizedCameraUpdate);
                    sceneContext = getSceneContext(sanitizedCameraUpdate);
                    focusSceneContext = getFocusedSceneContext(sceneContext);
                    // The camera path maps the mode using the raw scene context, which may be
                    // outside. The scene-update path below uses the focus context instead.
                    viewMode = getViewMode(viewMode, sceneContext);

                    // If the explore request is valid (i.e. if there are valid places in it), then broadcast it
                    if (cameraContext != null && focusSceneContext != null && VMEViewMode.UNKNOWN != viewMode) {
                        validExploreRequest = true;
                    } else {
                        validExploreRequest = false;
                    }
                }

                // If it is a scene update explore, the corresponding scene context allows us to deduce the focus scene context
                else if (pSignal.mSceneUpdate != null) {
                    // The scene update allows us to deduce the destination viewmode and the scene context corresponding to the explore update
                    VMESceneUpdateVenue sceneUpdate = (VMESceneUpdateVenue) pSignal.mSceneUpdate;
                    viewMode = sceneUpdate.getViewMode();
                    sceneContext = getSceneContextFromSceneUpdate(sceneUpdate);
                    focusSceneContext = getFocusedSceneContext(sceneContext);
                    viewMode = getViewMode(viewMode, focusSceneContext);

                    // If the explore request is valid (i.e. if there are valid places in it), then broadcast it
                    if (focusSceneContext != null && VMEViewMode.UNKNOWN != viewMode) {
                        validExploreRequest = true;
                    } else {
                        validExploreRequest = false;
                    }
                }

                // Set the new Scene Context and Focus the corresponding scene on the map ; Broadcast an Explore Signal if the explore request was valid
                if (validExploreRequest) {
                    mFocusedBuildingID = focusSceneContext.getBuildingID();
                    mFocusedFloorID = focusSceneContext.getFloorID();
                    mViewMode = viewMode;
                    mAnimationDuration = pSignal.mAnimationDuration;
                    mAnimationCallback = pSignal.mAnimationCallback;

                    // Scene-update requests reach here with a null camera context, so their
                    // broadcast leaves the camera where it is.
                    postExploreNotification(pSignal.mAnimated, cameraContext);
                }
            }
        });
    }

    private Boolean isBuildingID(String pID) {
        Boolean isBuildingID = false;
        VMEBuilding building = mVenueLayout.mBuildings.get(pID);
        if (building != null) {
            isBuildingID = true;
        }
        return isBuildingID;
    }

    private Boolean isFloorID(String pID) {
        Boolean isFloorID = false;
        VMEBuilding building = mVenueLayout.getBuildingForFloorId(pID);
        if (building != null) {
            isFloorID = true;
        }
        return isFloorID;
    }

    /**
     * The global layer name is what marks an ID as meaning "outside".
     */
    private Boolean isOutside(String pID) {
        return pID.contentEquals(mVenueLayout.mGlobalLayerName);
    }

    private Boolean isPoiID(String pID) {
        Boolean isPoiID = false;
        VgPOIDescriptor poi = mPoiDao.get(pID);
        if (poi != null) {
            isPoiID = true;
        }
        return isPoiID;
    }

    /**
     * Reads the focus and animation fields that were set just before the call, so it must follow
     * those assignments.
     */
    private void postExploreNotification(boolean pAnimated, VMECameraContext pCameraContext) {
        // Explore signal broadcast
        VMESceneContext sceneContext = new VMESceneContext(mFocusedBuildingID, mFocusedFloorID);
        VMEExploreSignal exploreSignal = new VMEExploreSignal();
        exploreSignal.mViewMode = mViewMode;
        exploreSignal.mScene = sceneContext;
        exploreSignal.mAnimated = pAnimated;
        exploreSignal.mMoveCamera = false;
        exploreSignal.mAnimationDuration = mAnimationDuration;
        exploreSignal.mAnimationCallback = mAnimationCallback;
        // mMoveCamera is true only when a camera context was computed.
        if (pCameraContext != null) {
            exploreSignal.mMoveCamera = true;
            exploreSignal.mCameraContext = pCameraContext;
        }
        mStateMachine.sendBroadcast(exploreSignal);
    }

    /**
     * After readiness, a repeated dataset-selected, surface-stable or manipulator-ready signal
     * runs this again and adds a fresh default request if the list is empty.
     */
    private void postInitialExploreRequestIfReady() {
        if (isReadyToHandleExploreRequests()) {
            createAndAddDefaultExploreRequestToQueueIfNecessary();
            postAndEmptyExploreRequestQueue();
        }
    }

    /**
     * Null serves as the clear command, and postAndEmptyExploreRequestQueue uses it that way.
     */
    private void queueExploreRequest(VMEExploreRequestSignal pSignal) {
        if (pSignal != null) {
            mExploreRequestFifoQueue.add(pSignal);
        } else {
            mExploreRequestFifoQueue.clear();
        }
    }

    /**
     * Only the targets and the altitude limits are changed. The view mode, heading and all four
     * paddings are copied as given.
     */
    private CameraUpdate sanitizeCameraUpdate(CameraUpdate pCameraUpdate) {
        return new CameraUpdate.Builder()
                .setTargets(sanitizeTargets(pCameraUpdate.getTargets()))
                .setViewMode(pCameraUpdate.getViewMode())
                .setHeading(pCameraUpdate.getHeading())
                .setMaxAltitude(sanitizeMaxAltitude(pCameraUpdate.getMaxAltitude()))
                .setMinAltitude(sanitizeMinAltitude(pCameraUpdate.getMinAltitude()))
                .setPaddingTop(pCameraUpdate.getPaddingTop())
                .setPaddingBottom(pCameraUpdate.getPaddingBottom())
                .setPaddingLeft(pCameraUpdate.getPaddingLeft())
                .setPaddingRight(pCameraUpdate.getPaddingRight())
                .build();
    }

    /**
     * The manipulator's maximum caps the caller's value. For example, with a maximum of 500, a
     * request of 800 gives 500 and a NaN request also gives 500.
     */
    private double sanitizeMaxAltitude(double pMaxAltitude) {
        double zoomMaxAltitude = mManipulator.mMaxAltitude;
        double mapMaxAltitude = zoomMaxAltitude;
        if (!Double.isNaN(pMaxAltitude)) {
            mapMaxAltitude = Math.min(pMaxAltitude, zoomMaxAltitude);
        }
        return mapMaxAltitude;
    }

    /**
     * The manipulator's minimum is a floor. For example, with a minimum of 20, a request of 5
     * gives 20, 40 stays 40 and NaN gives 20.
     */
    private double sanitizeMinAltitude(double pMinAltitude) {
        double zoomMinAltitude = mManipulator.mMinAltitude;
        double mapMinAltitude = zoomMinAltitude;
        if (!Double.isNaN(pMinAltitude)) {
            mapMinAltitude = Math.max(pMinAltitude, zoomMinAltitude);
        }
        return mapMinAltitude;
    }

    /**
     * Keeps the original order. Strings survive only if the POI lookup finds them, positions only
     * if they are valid, and targets of any other type are dropped.
     */
    private List<?> sanitizeTargets(List<?> pTargets) {
        List<Object> sanitizedTargets = new ArrayList<Object>();
        for (Object targetObject : pTargets) {
            if (targetObject instanceof String) {
                String placeID = (String) targetObject;
                VgPOIDescriptor poi = mPoiDao.get(placeID);
                if (poi != null) {
                    sanitizedTargets.add(placeID);
                }
            } else if (targetObject instanceof VMEPosition) {
                VMEPosition vmePosition = (VMEPosition) targetObject;
                if (mPositionUtils.isPositionValid(vmePosition)) {
                    sanitizedTargets.add(vmePosition);
                }
            }
        }
        return sanitizedTargets;
    }

    /**
     * Does not check the camera, surface view, venue layout, POI lookup or position utilities,
     * which are assumed to be set by their handlers before the last readiness signal arrives.
     */
    protected boolean isReadyToHandleExploreRequests() {
        return mIsDatasetSelected && mIsSurfaceStable && (mManipulator != null);
    }

    protected void postAndEmptyExploreRequestQueue() {
        // The component is ready by now, so requests delivered back to ExploreRequestHandler are
        // interpreted rather than added to this list again.
        for (VMEExploreRequestSignal exploreRequestSignal : mExploreRequestFifoQueue) {
            mStateMachine.sendBroadcast(exploreRequestSignal);
        }
        queueExploreRequest(null);
    }
}
