/*
 * Places a marker above each venue building on the global layer and, when one is tapped,
 * broadcasts a request to explore that building in floor view. Three load signals each store one
 * dependency and then try to build the markers, so they can arrive in any order: markers are built
 * once the POI store, resource manager, surface view and venue layout are all set and the layout
 * reports global mode available. Marker creation, the per-view icon and layer updates, and
 * teardown all run as jobs handed to the surface view, which edit the shared marker list. Explore
 * signals then decide, for each marker, whether it is hidden, shown normally or shown focused.
 */
package com.renlevex.visiomoveessential.components;

import android.net.Uri;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgAltitudeMode;
import com.renlevex.libVisioMove.VgAnchorMode;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIGeometryCallback;
import com.renlevex.libVisioMove.VgIGeometryCallbackRefPtr;
import com.renlevex.libVisioMove.VgIGeometryEvent;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgIconMarker;
import com.renlevex.libVisioMove.VgIconMarkerDescriptor;
import com.renlevex.libVisioMove.VgIconMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.interfaces.VMEMapInterface;
import com.renlevex.visiomoveessential.model.VMEBuilding;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.model.VMEViewMode;
import com.renlevex.visiomoveessential.signals.VMEExploreRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEExploreSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataLoadedSignal;
import com.renlevex.visiomoveessential.utils.VMELayoutSpecification;
import com.renlevex.visiomoveessential.utils.VMEPoiDao;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class VMEBuildingOverlay extends VgAfComponent {
    // Public constants.
    public static final double kBuildingMarkerAltitude = 40;
    // Constants.
    private static final String TAG = "VisioMoveEssential";
    // Members.
    private ArrayList<BuildingMarker> mBuildingMarkers = new ArrayList<>();
    private VMEPoiDao mPoiDao;
    private VMEResourceManager mResourceManager;
    private VMEVenueLayout mVenueLayout;
    private VgIApplication mVgApplication;
    private VMESurfaceView mVgSurfaceView;

    /**
     * Only the descriptor is passed on; every dependency arrives later through the signal handlers
     * below.
     */
    public VMEBuildingOverlay(VgAfStateMachine stateMachine, JSONObject jsonDescriptor) throws JSONException {
        super(stateMachine, jsonDescriptor);
    }

    /**
     * Builds one native point for a building and keeps it only if instantiation gives a valid
     * point. An invalid point is dropped without being added to the list, so later updates and
     * teardown never touch it.
     */
    private void createBuildingMarkerWithId(final String id, final VgPosition position) {
        final BuildingMarker buildingMarker = new BuildingMarker();
        buildingMarker.setId(id);

        VgPointDescriptorRefPtr pointDescriptor = VgPointDescriptor.create();
        pointDescriptor.setMPosition(position);
        pointDescriptor.setMAltitudeMode(VgAltitudeMode.eAbsolute);
        pointDescriptor.setMGeometryConstantSizeDistance(200.0f);

        // The marker starts to appear at 50, is fully shown at 100, starts to fade at 900 and is
        // gone at 1000.
        pointDescriptor.setMVisibilityRampStartVisible(50.0);
        pointDescriptor.setMVisibilityRampFullyVisible(100.0);
        pointDescriptor.setMVisibilityRampStartInvisible(900.0);
        pointDescriptor.setMVisibilityRampFullyInvisible(1000.0);

        pointDescriptor.setMAnchorPosition(VgAnchorMode.eVgBottomCenter);

        VgIconMarkerDescriptorRefPtr iconDescriptor = VgIconMarkerDescriptor.create();
        // The icon starts empty; the real drawable is only set when updateBuildingMarkers runs
        // after an explore signal.
        iconDescriptor.setMIcon(mResourceManager.getTextureEmpty());
        VgMarkerDescriptorRefPtr markerDescriptor = new VgMarkerDescriptorRefPtr(iconDescriptor);
        // This is marker index 0, the one updateBuildingMarkers edits through editMarker(0).
        pointDescriptor.getMMarkerDescriptors().add(markerDescriptor);

        // The point's ID is the building ID, matching the ID the listener later sends in its
        // camera request.
        pointDescriptor.setMID(buildingMarker.getId());
        pointDescriptor.setMZIndex(VMELayoutSpecification.VMEZIndexOrder.BUILDING_OVERLAY.getValue());
        pointDescriptor.setMDrawOnTop(true);

        pointDescriptor.setMScale(30.0f);

        buildingMarker.mVgPoint = mVgApplication.editEngine().editInstanceFactory().instantiate(pointDescriptor);

        if (!buildingMarker.mVgPoint.isValid()) {
            return;
        }
        // Taps do not go through normal POI selection; the attached listener sends its own explore
        // request instead.
        buildingMarker.mVgPoint.setNotifyPOISelectedOnClick(false);
        // The same ref is kept on the marker so disposeThreadGL can remove exactly this listener.
        buildingMarker.setListener(new VgIGeometryCallbackRefPtr(new BuildingMarkerListener(id)));
        buildingMarker.mVgPoint.addListener(buildingMarker.getListener());
        mBuildingMarkers.add(buildingMarker);
    }

    private void createBuildingMarkers() {
        mVgSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Create and feed a new marker for each building.
                for (VMEBuilding building : mVenueLayout.mBuildings.values()) {
                    // Find the PoiDescription that matches the building ID.
                    VgPOIDescriptor poiDescriptor = mPoiDao.get(building.mId);

                    // Create a VgPosition if we found a POI with the same ID as the building.
                    if (poiDescriptor != null) {
                        // The POI center is copied and only its altitude is replaced, so the
                        // marker sits above the building's center at the fixed altitude.
                        VgPosition buildingPosition = new VgPosition(poiDescriptor.getMCenter());
                        buildingPosition.setMZOrAltitude(kBuildingMarkerAltitude);

                        createBuildingMarkerWithId(building.mId, buildingPosition);
                    }
                }
            }
        });
    }

    private void createBuildingMarkersIfReadyAndSupported() {
        // Each of the three load handlers calls this; only the call that finds all dependencies
        // set goes on to create markers.
        if ((false == isReadyAndSupported())) {
            // Early return if we are not ready, or not in global capable mode.
            return;
        }

        createBuildingMarkers();
    }

    private void disposeThreadSafe() {
        // Without a surface view no markers were ever created, so there is nothing to release.
        if (mVgSurfaceView == null) {
            return; // the map never loaded: nothing to dispose
        }
        mVgSurfaceView.runOrQueueEvent(new Runnable() {
            @Override
            public void run() {
                disposeThreadGL();
            }
        });
    }

    private boolean isReadyAndSupported() {
        // Checks if we have all the components needed to create the marker,
        // And also checks if the global mode is available.
        return (null != mPoiDao)
                && (null != mResourceManager)
                && (null != mVgSurfaceView)
                && (null != mVenueLayout)
                && (mVenueLayout.isGlobalModeAvailable());
    }

    /**
     * Chooses per marker: outside global view the selected building's marker is taken off every
     * layer; otherwise it goes on the global layer with a focused or normal icon. For example,
     * with FLOOR and "B1", B1's marker is hidden and the rest show the normal icon; with GLOBAL
     * and "B1", B1 shows the focused icon.
     */
    private void updateBuildingMarkers(final String buildingId, final VMEViewMode viewMode) {
        mVgSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (null != mBuildingMarkers) {
                    // Set each BuildingMarker's layer.
                    for (BuildingMarker buildingMarker : mBuildingMarkers) {
                        boolean isBuildingSelected = buildingMarker.getId().equals(buildingId);
                        // Hide the selected building.
                        VgLayerRefPtr vgLayer;
                        VgIconMarker lIconMarker;
                        if ((viewMode != VMEViewMode.GLOBAL) && isBuildingSelected) {
                            buildingMarker.mVgPoint.setLayer(VgLayerRefPtr.getNull());
                        } else {
                            // The global layer is looked up lazily and cached per marker; the
                            // lookup is retried whenever the cached ref is missing or invalid.
                            if ((null == buildingMarker.mVgLayer) || (false == buildingMarker.mVgLayer.isValid())) {
                                vgLayer = mVgApplication.editEngine().editLayerManager().editLayer(mVenueLayout.mGlobalLayerName);
                                if (vgLayer.isValid()) {
                                    buildingMarker.mVgLayer = vgLayer;
                                }
                            }

                            // If the lookup failed, the marker gets whatever ref it already held,
                            // possibly null.
                            buildingMarker.mVgPoint.setLayer(buildingMarker.mVgLayer);
                            int resId = (isBuildingSelected) ? R.drawable.marker_building_focused : R.drawable.marker_building_normal;
                            // Kept in a local so the texture callback below, which may run later,
                            // still targets this marker's icon.
                            lIconMarker = buildingMarker.mVgPoint.editMarker(0).asIconMarker();

                            Uri drawableUri = VMEResourceManager.getUriForDrawable(mStateMachine.getContext(), resId);
                            // A null or invalid texture leaves the previous icon in place.
                            mResourceManager.getTexture(drawableUri.toString(), new VMEResourceManager.VMETextureReadyCallback() {
                                @Override
                                public void onTextureReady(VgITextureRefPtr texture) {
                                    if ((null != texture) && (texture.isValid())) {
                                        lIconMarker.setIcon(texture);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    public void dispose() {
        // Teardown is handed to the surface view before the base class disposes the component.
        disposeThreadSafe();
        super.dispose();
    }

    // Disposing the marker requires the GL context to dispose native resources
    public void disposeThreadGL() {
        if (null != mBuildingMarkers) {
            for (BuildingMarker buildingMarker : mBuildingMarkers) {
                // set Layer to Null
                // remove the listener
                buildingMarker.mVgPoint.setLayer(VgLayerRefPtr.getNull());
                buildingMarker.mVgPoint.removeListener(buildingMarker.getListener());
                buildingMarker.setListener(VgIGeometryCallbackRefPtr.getNull());

                // Set Point to null, dispose native resources.
                buildingMarker.mVgPoint.set(null);
                buildingMarker.mVgPoint = null;

                // Release the layer, if one was assigned.
                if (null != buildingMarker.mVgLayer) {
                    buildingMarker.mVgLayer.set(null);
                }
                buildingMarker.mVgLayer = null;
            }
            // Emptying the list keeps a second run from touching the points already released.
            mBuildingMarkers.clear();
        }

        mVgApplication = null;
        mVenueLayout = null;
        mResourceManager = null;
    }

    // Signal Handlers
    @SignalHandler(signal = VMEPlaceDataLoadedSignal.class)
    public class PlaceDataLoadedHandler extends VgAfSignalHandler<VMEPlaceDataLoadedSignal> {
        @Override
        public void handleSignal(VMEPlaceDataLoadedSignal signal) {
            // Stores the POI lookup used to find each building's center.
            mPoiDao = signal.mPoiDao;
            createBuildingMarkersIfReadyAndSupported();
        }
    }

    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {
        @Override
        public void handleSignal(VMEMapLoadedSignal signal) {
            // Keep the application and the surface view, and create the markers if we are ready.
            mVgSurfaceView = signal.mVgSurfaceView;
            mVgApplication = signal.mVgApplication;
            createBuildingMarkersIfReadyAndSupported();
        }
    }

    @SignalHandler(signal = VMEParametersLoadedSignal.class)
    public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal> {
        @Override
        public void handleSignal(VMEParametersLoadedSignal signal) {
            mVenueLayout = signal.mVenueLayout;
            // The resource manager is fetched by its registered component name and supplies the
            // marker textures.
            mResourceManager = (VMEResourceManager) mStateMachine.getComponent("resourceManager");
            createBuildingMarkersIfReadyAndSupported();
        }
    }

    @SignalHandler(signal = VMEExploreSignal.class)
    public class ExploreHandler extends VgAfSignalHandler<VMEExploreSignal> {
        @Override
        public void handleSignal(final VMEExploreSignal signal) {
            // Early return if we are not ready.
            if (false == isReadyAndSupported()) {
                return;
            }

            // Update the markers for the focused building and the view mode.
            updateBuildingMarkers(signal.mScene.getBuildingID(), signal.mViewMode);
        }
    }

    /**
     * Holds the native refs for one building's marker so they can be updated and released
     * together.
     */
    private class BuildingMarker {
        // Members.
        private String mId;
        private VgIGeometryCallbackRefPtr mListener; // This will register the callbacks.
        /**
         * Cached global layer ref, filled lazily by updateBuildingMarkers.
         */
        private VgLayerRefPtr mVgLayer;
        // Ref ptrs to remove from the application.
        private VgPointRefPtr mVgPoint;

        public final String getId() {
            return this.mId;
        }

        public VgIGeometryCallbackRefPtr getListener() {
            return mListener;
        }

        public void setId(String id) {
            this.mId = id;
        }

        public void setListener(VgIGeometryCallbackRefPtr listener) {
            mListener = listener;
        }
    }

    /**
     * Bound to a single building ID at creation, so every event on its point targets that
     * building.
     */
    private class BuildingMarkerListener extends VgIGeometryCallback {
        // Members.
        private String mBuildingId;

        public BuildingMarkerListener(String id) {
            this.mBuildingId = id;
        }

        @Override
        public void handleGeometryEvent(VgIGeometryEvent vgIGeometryEvent) {
            // Any geometry event on the point asks for floor view framed on this building, with
            // the heading taken from the same place ID.
            final VMEMapInterface.CameraUpdate update = new VMEMapInterface.CameraUpdate.Builder()
                    .setTargets(Arrays.asList(new String[]{this.mBuildingId}))
                    .setViewMode(VMEViewMode.FLOOR)
                    .setHeading(VMEMapInterface.CameraHeading.newPlaceID(this.mBuildingId))
                    .build();

            final VMEExploreRequestSignal exploreRequestSignal = new VMEExploreRequestSignal(update, true);
            // Broadcast through the state machine, so other components handle the actual camera
            // move.
            mStateMachine.sendBroadcast(exploreRequestSignal);
        }
    }
}
