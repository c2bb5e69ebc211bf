/*
 * Keeps place and category data for a map and puts dynamic place markers on it, driven by
 * framework signals. The nested handlers fill in the collaborators: the map-loaded handler sets
 * the surface view, application and map module, and the parameters-loaded handler sets the venue
 * layout and creates the place, category and POI DAOs. When the state becomes LOAD_PLACE_DATA,
 * loadPlaceData gathers raw localized JSON and broadcasts a ready-for-place-update signal. Its
 * reply runs populatePlaceDataFromRawData, which merges that JSON into the DAOs and broadcasts the
 * loaded signal. Dynamic places added at runtime go into the place DAO at once, and their map
 * points are built, moved, resized or removed in runnables queued on the surface view. Colors go
 * to the map module for places with a surface and to icon markers for the others.
 */
package com.renlevex.visiomoveessential.components;

import android.net.Uri;

import androidx.annotation.ColorInt;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.libVisioMove.VgAltitudeMode;
import com.renlevex.libVisioMove.VgAnchorMode;
import com.renlevex.libVisioMove.VgAnimationChannels;
import com.renlevex.libVisioMove.VgAnimationDescriptor;
import com.renlevex.libVisioMove.VgAnimationDescriptorRefPtr;
import com.renlevex.libVisioMove.VgAnimationRefPtr;
import com.renlevex.libVisioMove.VgFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgIconMarker;
import com.renlevex.libVisioMove.VgIconMarkerDescriptor;
import com.renlevex.libVisioMove.VgIconMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgMarkerRefPtr;
import com.renlevex.libVisioMove.VgOrientationType;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.libVisioMove.VgPlaceColorDescriptor;
import com.renlevex.libVisioMove.VgPlaceColorDescriptorMap;
import com.renlevex.libVisioMove.VgPoint;
import com.renlevex.libVisioMove.VgPointDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgQuery;
import com.renlevex.libVisioMove.VgSpatialList;
import com.renlevex.libVisioMove.VgSpatialRefPtr;
import com.renlevex.libVisioMove.VgStringVector;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptor;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptorRefPtr;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.interfaces.VMEPlaceInterface;
import com.renlevex.visiomoveessential.model.VMEBundleManifest;
import com.renlevex.visiomoveessential.model.VMECategory;
import com.renlevex.visiomoveessential.model.VMEPlace;
import com.renlevex.visiomoveessential.model.VMEPlaceDynamic;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.model.VMEState;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.signals.VMEBundleReadySignal;
import com.renlevex.visiomoveessential.signals.VMEErrorSignal;
import com.renlevex.visiomoveessential.signals.VMEMapListenerSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEMapReadyForPlaceUpdateReplySignal;
import com.renlevex.visiomoveessential.signals.VMEMapReadyForPlaceUpdateSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataAddedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataRemovedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataUpdatedSignal;
import com.renlevex.visiomoveessential.signals.VMEPositionUtilsReadySignal;
import com.renlevex.visiomoveessential.utils.VMECategoryDao;
import com.renlevex.visiomoveessential.utils.VMEColor;
import com.renlevex.visiomoveessential.utils.VMEFeatures;
import com.renlevex.visiomoveessential.utils.VMEJsonUtils;
import com.renlevex.visiomoveessential.utils.VMELayoutSpecification;
import com.renlevex.visiomoveessential.utils.VMELocale;
import com.renlevex.visiomoveessential.utils.VMEPlaceDao;
import com.renlevex.visiomoveessential.utils.VMEPoiDao;
import com.renlevex.visiomoveessential.utils.VMEPoiDaoCore;
import com.renlevex.visiomoveessential.utils.VMEPoiDaoFloorDecorator;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;
import com.renlevex.visiomoveessential.utils.VMERouteResultCollector;
import com.renlevex.visiomoveessential.utils.VMERouteResultsRunnable;
import com.renlevex.visiomoveessential.utils.VMESequentialEventQueue;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field except mRawPlaceAndCategoryData is assigned only inside the nested handler classes,
 * so most methods work only once the matching signals have arrived.
 */
@Component
public class VMEPlaceDataSource extends VgAfComponent implements VMEPlaceInterface {

    private static final String TAG = "VisioMoveEssential";
    /**
     * Top-level keys of the merged raw JSON: "places" maps a place ID to its data, and
     * "categories" maps a category ID to its localization data.
     */
    private static final String kPlaceKey = "places";
    private static final String kCategoriesKey = "categories";


    /**
     * Converts the public altitude mode to the engine enum when a dynamic place's point descriptor
     * is built; a mode with no entry would be looked up as null.
     */
    private static final Map<VMEPlaceAltitudeMode, VgAltitudeMode> sAltitudeMode;

    static {
        Map<VMEPlaceAltitudeMode, VgAltitudeMode> tmpAltitudeMode = new HashMap<>();
        tmpAltitudeMode.put(VMEPlaceAltitudeMode.ABSOLUTE, VgAltitudeMode.eAbsolute);
        tmpAltitudeMode.put(VMEPlaceAltitudeMode.RELATIVE, VgAltitudeMode.eRelative);
        // Wrapped as unmodifiable so the shared static table cannot change after class
        // initialization.
        sAltitudeMode = Collections.unmodifiableMap(tmpAltitudeMode);
    }


    /**
     * Used both as the animation duration and as the interpolation end time, so the interpolation
     * covers the whole animation for position and scale alike.
     */
    private static final float sAnimationDuration = 0.5f;
    /**
     * Names under which the position and scale animations are stored on a point; later calls find
     * a running animation by that name and stop it first, and the two separate names let a move
     * and a resize run at the same time.
     */
    private static final String sAnimationPosition = "animationPosition";
    private static final String sAnimationScale = "animationScale";

    /**
     * Set by MapLoadedHandler; every change to a map point is queued through this view so that it
     * runs off the caller's thread.
     */
    private VMESurfaceView mVgSurfaceView = null;
    private VgIApplication mVgApplication = null;
    private VgIMapModule mVgMapModule = null;
    /**
     * Set by PositionUtilsReadyHandler; supplies the distance check in setPlacePosition and the
     * scale vectors in setPlaceSize.
     */
    private VMEPositionUtils mPositionUtils;


    /**
     * Converts a position's scene into a layer name; it stays null until parameters are loaded,
     * and addToMapAndSendSignal then passes a null layer name.
     */
    private VMEVenueLayout mVenueLayout = null;
    private VMEResourceManager mResourceManager;

    /**
     * Holds both static places from the localized data and VMEPlaceDynamic instances; only the
     * dynamic ones can be moved, resized or removed.
     */
    private VMEPlaceDao mPlaceDao;
    /**
     * Gives the engine POI descriptor for an ID; several methods treat a missing descriptor as an
     * unknown place and return false.
     */
    private VMEPoiDao mPoiDao;
    private VMECategoryDao mCategoryDao;
    /**
     * Queue for single-place surface color changes; it is built on the surface view when the map
     * is loaded.
     */
    private VMESequentialEventQueue mSequentialEventQueue;
    /**
     * Passed to the route collector and result runnable in queryPlaces.
     */
    private VMEMapView mMapView;
    private VMEBundleManifest mBundleManifest;
    /**
     * Filled in this order: an empty skeleton, default-locale data, preferred-language data, then
     * any remote data from updatePlaceData. populatePlaceDataFromRawData merges the entries in
     * list order.
     */
    private List<JSONObject> mRawPlaceAndCategoryData = new LinkedList<>();

    /**
     * Converts the public anchor mode to the engine anchor used for a dynamic place's point.
     */
    private static final Map<VMEPlaceInterface.VMEPlaceAnchorMode, VgAnchorMode> sAnchorMode;

    static {
        Map<VMEPlaceAnchorMode, VgAnchorMode> tmpAnchorMode = new HashMap<>();
        tmpAnchorMode.put(VMEPlaceAnchorMode.TOP_LEFT, VgAnchorMode.eVgTopLeft);
        tmpAnchorMode.put(VMEPlaceAnchorMode.TOP_CENTER, VgAnchorMode.eVgTopCenter);
        tmpAnchorMode.put(VMEPlaceAnchorMode.TOP_RIGHT, VgAnchorMode.eVgTopRight);
        tmpAnchorMode.put(VMEPlaceAnchorMode.CENTER_LEFT, VgAnchorMode.eVgCenterLeft);
        tmpAnchorMode.put(VMEPlaceAnchorMode.CENTER, VgAnchorMode.eVgCenter);
        tmpAnchorMode.put(VMEPlaceAnchorMode.CENTER_RIGHT, VgAnchorMode.eVgCenterRight);
        tmpAnchorMode.put(VMEPlaceAnchorMode.BOTTOM_LEFT, VgAnchorMode.eVgBottomLeft);
        tmpAnchorMode.put(VMEPlaceAnchorMode.BOTTOM_CENTER, VgAnchorMode.eVgBottomCenter);
        tmpAnchorMode.put(VMEPlaceAnchorMode.BOTTOM_RIGHT, VgAnchorMode.eVgBottomRight);

        sAnchorMode = Collections.unmodifiableMap(tmpAnchorMode);
    }

    //  ____  _   _ ____  _     ___ ____
    // |  _ \| | | | __ )| |   |_ _/ ___|
    // | |_) | | | |  _ \| |    | | |
    // |  __/| |_| | |_) | |___ | | |___
    // |_|    \___/|____/|_____|___\____|
    //

    public VMEPlaceDataSource(VgAfStateMachine pStateMachine, JSONObject pJSON) throws JSONException {
        // The JSON configuration goes unchanged to the framework base class.
        super(pStateMachine, pJSON);
    }

    public boolean addPlace(final String pPlaceID, final Uri pIconURI,
                            final JSONObject pLocalizedData, final VMEPosition pPosition) {
        // Defaults: a size built from 20.0f, bottom-center anchor, absolute altitude, overlay
        // display, camera-facing orientation and a default visibility ramp.
        return this.addPlace(pPlaceID, pIconURI, pLocalizedData, pPosition,
                new VMEPlaceSize(20.0f),
                VMEPlaceAnchorMode.BOTTOM_CENTER,
                VMEPlaceAltitudeMode.ABSOLUTE,
                VMEPlaceDisplayMode.OVERLAY,
                VMEPlaceOrientation.newPlaceOrientationFacing(),
                new VMEPlaceVisibilityRamp());
    }


    /**
     * Builds the engine point for a dynamic place inside a queued runnable, attaches it to the
     * layer for its scene and starts loading its icon texture. The added signal is sent even when
     * instantiation fails.
     */
    private void addToMapAndSendSignal(final VMEPlaceDynamic pPlace) {
        mVgSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                VgPointDescriptorRefPtr placeDescriptor = VgPointDescriptor.create();


                // The ID is stored on the point so that getVgPointForPlaceID and setIconPlaceColor
                // can find it with an "ID" query.
                placeDescriptor.setMID(pPlace.getID());

                // The engine position takes longitude first, then latitude, then altitude.
                placeDescriptor.setMPosition(new VgPosition(
                        pPlace.getPosition().getLongitude(),
                        pPlace.getPosition().getLatitude(),
                        pPlace.getPosition().getAltitude()));

                placeDescriptor.setMAnchorPosition(sAnchorMode.get(pPlace.getAnchorMode()));

                placeDescriptor.setMAltitudeMode(sAltitudeMode.get(pPlace.getAltitudeMode()));
                // Overlay places are forced on top with the dynamic-overlay z-index; other display
                // modes are not forced on top and keep the descriptor's default z-index.
                if (pPlace.getDisplayMode() == VMEPlaceDisplayMode.OVERLAY) {
                    placeDescriptor.setMDrawOnTop(true);
                    placeDescriptor.setMZIndex(VMELayoutSpecification.VMEZIndexOrder.DYNAMIC_PLACE_OVERLAY.getValue());
                } else {
                    placeDescriptor.setMDrawOnTop(false);
                }
                placeDescriptor.setMGeometryConstantSizeDistance(pPlace.getSize().mConstantSizeDistance);
                placeDescriptor.setMScale(pPlace.getSize().mScale);

                // All four visibility ramp thresholds are copied unchanged from the place.
                placeDescriptor.setMVisibilityRampStartVisible(pPlace.getVisibilityRamp().getStartVisible());
                placeDescriptor.setMVisibilityRampFullyVisible(pPlace.getVisibilityRamp().getFullyVisible());
                placeDescriptor.setMVisibilityRampStartInvisible(pPlace.getVisibilityRamp().getStartInvisible());
                placeDescriptor.setMVisibilityRampFullyInvisible(pPlace.getVisibilityRamp().getFullyInvisible());

                // The icon starts empty and is replaced once its texture is loaded.
                VgIconMarkerDescriptorRefPtr markerDescriptor = VgIconMarkerDescriptor.create();
                markerDescriptor.setMIcon(mResourceManager.getTextureEmpty());
                // This is the only marker, so it sits at index 0, where onTextureReady and
                // setIconPlaceColor look for it.
                VgMarkerDescriptorRefPtr vgMarkerDescriptorRefPtr =
                        new VgMarkerDescriptorRefPtr(markerDescriptor);
                placeDescriptor.getMMarkerDescriptors().add(vgMarkerDescriptorRefPtr);

                // Facing: heading and pitch follow the camera and roll is fixed modulo 180
                // degrees. Flat: only heading follows the camera. Fixed: all three are fixed and
                // the place's heading is applied. Any other orientation subtype keeps the
                // descriptor defaults.
                if (pPlace.getOrientation() instanceof VMEPlaceOrientation.VMEPlaceOrientationFacing) {
                    placeDescriptor.setMHeadingOrientationType(VgOrientationType.eVgOrientationCameraFacing);
                    placeDescriptor.setMPitchOrientationType(VgOrientationType.eVgOrientationCameraFacing);
                    placeDescriptor.setMRollOrientationType(VgOrientationType.eVgOrientationFixedModulo180degrees);
                } else if (pPlace.getOrientation() instanceof VMEPlaceOrientation.VMEPlaceOrientationFlat) {
                    placeDescriptor.setMHeadingOrientationType(VgOrientationType.eVgOrientationCameraFacing);
                    placeDescriptor.setMPitchOrientationType(VgOrientationType.eVgOrientationFixed);
                    placeDescriptor.setMRollOrientationType(VgOrientationType.eVgOrientationFixed);
                } else if (pPlace.getOrientation() instanceof VMEPlaceOrientation.VMEPlaceOrientationFixed) {
                    placeDescriptor.setMHeadingOrientationType(VgOrientationType.eVgOrientationFixed);
                    placeDescriptor.setMPitchOrientationType(VgOrientationType.eVgOrientationFixed);
                    placeDescriptor.setMRollOrientationType(VgOrientationType.eVgOrientationFixed);
                    placeDescriptor.setMHeading(((VMEPlaceOrientation.VMEPlaceOrientationFixed) pPlace.getOrientation()).mHeading);
                }

                // The result may be null or invalid; then no layer or texture is set, but the
                // added signal below still goes out.
                VgPointRefPtr pin = mVgApplication.editEngine().editInstanceFactory().instantiate(placeDescriptor);

                if (pin != null && pin.isValid()) {
                    // With no venue layout the layer name stays null, and the looked-up layer is
                    // only used if it is valid.
                    String layerName = null;
                    if (mVenueLayout != null)
                        layerName = mVenueLayout.getLayerName(pPlace.getPosition().getScene());
                    VgLayerRefPtr layer = mVgApplication.editEngine().editLayerManager().editLayer(layerName);
                    if (layer != null && layer.isValid()) {
                        pin.setLayer(layer);
                    }


                    // The texture arrives through a callback; until then the point shows the empty
                    // texture, and an invalid texture leaves it that way.
                    mResourceManager.getTexture(pPlace.getImageURL().toString(), new VMEResourceManager.VMETextureReadyCallback() {
                        @Override
                        public void onTextureReady(VgITextureRefPtr pTextureRefPtr) {
                            if (pTextureRefPtr != null && pTextureRefPtr.isValid()) {
                                VgMarkerRefPtr marker = pin.editMarker(0);
                                VgIconMarker iconMarker = marker.asIconMarker();
                                iconMarker.setIcon(pTextureRefPtr);
                            }
                        }
                    });


                }


                // Sent from inside the runnable, so listeners hear of the place only after the
                // instantiation attempt has run.
                mStateMachine.sendBroadcast(new VMEPlaceDataAddedSignal(pPlace));

            }
        });
    }

    /**
     * Runs a query on the "ID" attribute, takes the first match, and returns it as a point
     * reference, or null when that match is not valid. Only the queued runnables in this class
     * call it.
     */
    private VgPointRefPtr getVgPointForPlaceID(String pPlaceID) {
        final VgQuery queryByID = new VgQuery();
        queryByID.where("ID", VgQuery.Operator.eEquals, pPlaceID);
        VgSpatialRefPtr foundSpatialRefPtr = mVgApplication.editEngine().execute(queryByID).get(0);
        if (foundSpatialRefPtr != null && foundSpatialRefPtr.isValid()) {
            return new VgPointRefPtr(foundSpatialRefPtr.asPoint());
        }
        return null;
    }

    /**
     * True when the POI has more than one bounding position and the place is not dynamic. Example:
     * a static POI with 4 bounding positions is colored through the map module, while a dynamic
     * place or a one-position POI is colored through its icon.
     */
    private boolean hasSurfacePlaceID(String placeID) {
        VgPOIDescriptor descriptor = mPoiDao.get(placeID);
        boolean res = descriptor != null && descriptor.getMBoundingPositions().size() > 1;
        res = res && !(mPlaceDao.get(placeID) instanceof VMEPlaceDynamic);

        return res;
    }

    public void dispose() {
        super.dispose();
    }

    @Override
    public VMECategory getCategory(String categoryID) {
        // Returns null rather than failing when parameters are not loaded yet.
        return mCategoryDao != null ? mCategoryDao.get(categoryID) : null;
    }

    @Override
    public VMEPlace getPlace(String id) {
        return mPlaceDao != null ? mPlaceDao.get(id) : null;
    }

    /**
     * The top color is the given color and the bottom color is a darker version of the same color.
     */
    private VgPlaceColorDescriptor placeColorDescriptor(@ColorInt int pColor) {
        VgPlaceColorDescriptor colorDescriptor = new VgPlaceColorDescriptor();
        colorDescriptor.setMTopColor(VMEColor.getColor(pColor));
        colorDescriptor.setMBottomColor(VMEColor.getColor(VMEColor.darkerColor(pColor)));

        return colorDescriptor;
    }

    /**
     * Runs when the state machine enters LOAD_PLACE_DATA and reads mBundleManifest, so the
     * bundle-ready signal must have arrived first.
     */
    public void loadPlaceData() {
        // Let's load places from a json file and store them in the existing places array.
        // This places array will be loaded into libVisioMove afterwards.
        // Priority is given to last ressources, i.e places that were loaded last are kept if
        // we have places with the same ID
        // We give the priority to the load the
        // following order:
        //   * Default localized data
        //   * Preferred localized data

        populateRawPlaceAndCategoryData(mBundleManifest.mResourcePath);

        // Building the DAOs is deferred: MapReadyForPlaceUpdateReplyHandler calls
        // populatePlaceDataFromRawData when the reply to this signal arrives.
        mStateMachine.sendBroadcast(new VMEMapReadyForPlaceUpdateSignal());
    }

    @Override
    public List<String> queryAllCategoryIDs() {
        // Returns an empty list instead of null before parameters are loaded.
        return mCategoryDao != null ? mCategoryDao.getAllIDs() : new ArrayList<String>();
    }

    @Override
    public List<String> queryAllPlaceIDs() {
        // Unlike the other getters, this has no null check, so it needs the parameters-loaded
        // signal first.
        return mPlaceDao.getAllIDs();
    }

    /**
     * Builds one route request from the filter's target to each candidate place. The collector
     * computes those routes and hands the results to VMERouteResultsRunnable, which applies the
     * filter and calls the callback. With no target, the collector starts with an empty request
     * list.
     */
    @Override
    public void queryPlaces(VMEPlaceFilter pPlaceFilter, VMEPlaceFilterCallback pFilterCallback) {
        List<String> placeIDList;

        // We first query results with all placeID we have or with a restricted list if it is restricted
        if (pPlaceFilter.getRestrictToPlaceIDs() != null && pPlaceFilter.getRestrictToPlaceIDs().size() > 0)
            placeIDList = new ArrayList<>(pPlaceFilter.getRestrictToPlaceIDs());
        else
            placeIDList = queryAllPlaceIDs();

        // Example: target "B1", restricted IDs ["A", "C"], same-layer restriction on, with A on
        // B1's layer and C not, gives a single request from B1 to A.
        List<VMEComputeRouteInterface.RouteRequest> routeRequests = new ArrayList<>();
        if (pPlaceFilter.getTarget() != null) {

            for (String placeID : placeIDList) {
                if (shouldCreateRouteRequest(pPlaceFilter, placeID)) {
                    VMEComputeRouteInterface.RouteRequest routeRequest =
                            new VMEComputeRouteInterface.RouteRequest();

                    // The target (a placeID or a position) is used as origin
                    if (pPlaceFilter.getTarget() instanceof String)
                        routeRequest.setOrigin((String) pPlaceFilter.getTarget());
                    else if (pPlaceFilter.getTarget() instanceof VMEPosition)
                        routeRequest.setOrigin((VMEPosition) pPlaceFilter.getTarget());
                    routeRequest.addDestination(placeID);
                    routeRequests.add(routeRequest);
                }
            }
        }


        VMERouteResultsRunnable getRoutesListener =
                new VMERouteResultsRunnable(pPlaceFilter, pFilterCallback, mMapView);

        // The collector is created with the runnable, so the callback is reached only through the
        // collector.
        VMERouteResultCollector collector = new VMERouteResultCollector(routeRequests,
                mMapView, getRoutesListener);
        collector.start();
    }

    /**
     * Only dynamic places can be removed; static ones and unknown IDs return false. Both DAOs are
     * updated at once, and the map point is removed later on the surface view's queue.
     */
    @Override
    public boolean removePlace(String pPlaceID) {
        VMEPlace placeToRemove = mPlaceDao.get(pPlaceID);
        if (placeToRemove != null && placeToRemove instanceof VMEPlaceDynamic) {
            mPlaceDao.remove(pPlaceID);
            mPoiDao.remove(pPlaceID);
            removeFromMapAndSendSignal((VMEPlaceDynamic) placeToRemove);
            return true;
        }
        return false;
    }

    /**
     * Detaches the point from its layer and clears the reference held here, then broadcasts the
     * removal whether or not a point was found.
     */
    private void removeFromMapAndSendSignal(final VMEPlaceDynamic pPlace) {
        mVgSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                VgPointRefPtr point = getVgPointForPlaceID(pPlace.getID());
                if (point != null && point.isValid()) {
                    point.setLayer(VgLayerRefPtr.getNull());
                    point.set(null);
                }
                mStateMachine.sendBroadcast(new VMEPlaceDataRemovedSignal(pPlace));
            }
        });
    }

    /**
     * Needs a known POI. The surface reset is queued, while the icon reset runs right away and
     * only affects places without a surface.
     */
    public boolean resetPlaceColor(String pPlaceID) {
        if (null != mPoiDao.get(pPlaceID)) {
            resetSurfacePlaceColor(pPlaceID);
            resetIconColorPlaceID(pPlaceID);
            return true;
        }
        return false;
    }

    /**
     * Unknown IDs set the error flag but do not stop the loop. Icon places are reset one by one,
     * and surface IDs go into one direct map module call. An empty list returns true and sends an
     * empty vector.
     */
    public boolean resetPlaceColor(List<String> pPlaceIDs) {
        boolean hasError = false;
        VgStringVector place_IDs = new VgStringVector();
        for (String subPlaceID :
                pPlaceIDs) {
            if (null == mPoiDao.get(subPlaceID)) {
                hasError = true;
            } else {
                if (shouldSetIconColorPlaceID(subPlaceID)) {
                    resetIconColorPlaceID(subPlaceID);
                } else {
                    place_IDs.add(subPlaceID);
                }
            }
        }
        mVgMapModule.resetPlaceColor(place_IDs);

        return !hasError;

    }

    /**
     * Needs a known POI; applies the color in both ways, and each path checks for itself whether
     * the place is a surface or an icon place.
     */
    public boolean setPlaceColor(String pPlaceID, @ColorInt int pColor) {
        if (null != mPoiDao.get(pPlaceID)) {
            setSurfacePlaceColor(pPlaceID, pColor);
            setIconPlaceColor(pPlaceID, pColor);
            return true;
        }
        return false;
    }

    /**
     * Example: {A: red, B: blue, Z: green}, with A a static surface, B dynamic and Z unknown. A
     * goes into the batch map, B's icon is colored at once, and Z makes the method return false
     * while A and B are still applied.
     */
    public boolean setPlaceColor(Map<String, Integer> pPlaceIDAndColor) {
        boolean hasError = false;
        Set<String> placeIDs = pPlaceIDAndColor.keySet();
        VgPlaceColorDescriptorMap placeColorDescriptorMap = new VgPlaceColorDescriptorMap();
        for (String place_ID :
                placeIDs) {
            if (null == mPoiDao.get(place_ID)) {
                hasError = true;
            } else {
                // Each value is unboxed to int here, so every known ID needs a non-null color.
                int color = pPlaceIDAndColor.get(place_ID);
                if (shouldSetIconColorPlaceID(place_ID)) {
                    setIconPlaceColor(place_ID, color);
                } else {
                    placeColorDescriptorMap.set(place_ID, placeColorDescriptor(color));
                }
            }
        }
        mVgMapModule.setPlaceColor(placeColorDescriptorMap);

        return !hasError;
    }


    /**
     * Moves a dynamic place to a new position and layer. The method returns true as soon as the
     * work is queued, even if no point is found when it runs. Non-dynamic IDs return false.
     */
    public boolean setPlacePosition(final String pPlaceID, final VMEPosition pPosition, final boolean pAnimated) {
        if (mPlaceDao.get(pPlaceID) instanceof VMEPlaceDynamic) {
            mVgSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    boolean animated = pAnimated;
                    VgPointRefPtr point = getVgPointForPlaceID(pPlaceID);
                    if (point != null && point.isValid()) {
                        String layerName = mVenueLayout.getLayerName(pPosition.getScene());
                        VgPosition lastPosition = new VgPosition(point.getPosition());
                        VgPosition newPosition = new VgPosition(pPosition.getLongitude(), pPosition.getLatitude(), pPosition.getAltitude());
                        // Moves shorter than 0.1 in computeDistance's units skip the animation;
                        // for example, a distance of 0.05 makes the point jump directly.
                        double distance = mPositionUtils.computeDistance(lastPosition, newPosition);
                        if (distance < 0.1) {
                            animated = false;
                        }
                        // A running position animation is stopped first so that the new move
                        // starts from the point's current position.
                        VgAnimationRefPtr animationRefPtr = point.editAnimation(sAnimationPosition);
                        if (animationRefPtr.isValid()) {
                            if (animationRefPtr.isPlaying())
                                animationRefPtr.stop();
                        }
                        // The layer is changed before any animation starts, so during the move the
                        // point is already on the layer for the new scene.
                        point.setLayer(mVgApplication.editEngine().editLayerManager().editLayer(layerName));
                        if (animated) {

                            VgAnimationDescriptorRefPtr animationDescriptorRefPtr = VgAnimationDescriptor.create();

                            VgVectorInterpolationFunctorDescriptorRefPtr vectorInterpolationFunctorDescriptor =
                                    VgVectorInterpolationFunctorDescriptor.create();

                            // With cubic off, the interpolation runs linearly from the last
                            // position to the new one over sAnimationDuration.
                            vectorInterpolationFunctorDescriptor.setMStartTime(0);
                            vectorInterpolationFunctorDescriptor.setMStartPosition(lastPosition);
                            vectorInterpolationFunctorDescriptor.setMEndPosition(newPosition);
                            vectorInterpolationFunctorDescriptor.setMEndTime(sAnimationDuration);


                            animationDescriptorRefPtr.setMDuration(sAnimationDuration);
                            vectorInterpolationFunctorDescriptor.setMCubic(false);

                            // The interpolation is bound to the position channel, so it drives the
                            // point's position.
                            animationDescriptorRefPtr.getMFunctorDescriptors()
                                    .set(VgAnimationChannels.getMscPositionChannel(),
                                            new VgFunctorDescriptorRefPtr(vectorInterpolationFunctorDescriptor));

                            VgAnimationRefPtr currentAnimation = mVgApplication
                                    .editEngine().editInstanceFactory().instantiate(animationDescriptorRefPtr);
                            // Stored under the position name so that a later call can find it and
                            // stop it.
                            point.setAnimation(sAnimationPosition,
                                    currentAnimation);
                            currentAnimation.start();


                        } else {
                            point.setPosition(newPosition);
                        }
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Resizes a dynamic place, either through a local-scale animation or by setting the scale
     * directly. The constant-size distance is applied at once in both cases. Returns true once the
     * work is queued.
     */
    public boolean setPlaceSize(final String pPlaceID, final VMEPlaceSize pSize, final boolean pAnimated) {
        if (mPlaceDao.get(pPlaceID) instanceof VMEPlaceDynamic) {
            mVgSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    VgPointRefPtr point = getVgPointForPlaceID(pPlaceID);
                    if (point != null && point.isValid()) {
                        VgAnimationRefPtr animationRefPtr = point.editAnimation(sAnimationScale);
                        if (animationRefPtr.isValid()) {
                            if (animationRefPtr.isPlaying())
                                animationRefPtr.stop();
                        }
                        if (pAnimated) {
                            VgAnimationDescriptorRefPtr animationDescriptorRefPtr = VgAnimationDescriptor.create();

                            VgVectorInterpolationFunctorDescriptorRefPtr vectorInterpolationFunctorDescriptor =
                                    VgVectorInterpolationFunctorDescriptor.create();

                            vectorInterpolationFunctorDescriptor.setMStartTime(0);
                            // The scale animation starts from the neutral vector (1, 1, 1).
                            vectorInterpolationFunctorDescriptor.setMStartPosition(mPositionUtils.newPositionInScene(1, 1, 1));

                            // The ratio is the target scale over the current scale; for example, a
                            // target of 3 on a point at scale 2 gives 1.5, so the animation runs
                            // from (1, 1, 1) to (1.5, 1.5, 1.5).
                            float scaleRatio = pSize.mScale / point.getScale();
                            vectorInterpolationFunctorDescriptor.setMEndPosition(mPositionUtils.newPositionInScene(scaleRatio, scaleRatio, scaleRatio));
                            vectorInterpolationFunctorDescriptor.setMEndTime(sAnimationDuration);

                            animationDescriptorRefPtr.setMDuration(sAnimationDuration);
                            vectorInterpolationFunctorDescriptor.setMCubic(false);

                            // Bound to the local scale channel, separate from the position
                            // channel, so a resize does not interrupt a move.
                            animationDescriptorRefPtr.getMFunctorDescriptors()
                                    .set(VgAnimationChannels.getMscLocalScaleChannel(),
                                            new VgFunctorDescriptorRefPtr(vectorInterpolationFunctorDescriptor));

                            VgAnimationRefPtr currentAnimation = mVgApplication
                                    .editEngine().editInstanceFactory().instantiate(animationDescriptorRefPtr);
                            point.setAnimation(sAnimationScale,
                                    currentAnimation);
                            currentAnimation.start();


                        } else {
                            // Only the non-animated path writes the scale itself.
                            point.setScale(pSize.mScale);
                        }
                        point.setGeometryConstantSizeDistance(pSize.mConstantSizeDistance);

                    }
                }
            });
            return true;
        }
        return false;
    }

    public boolean addPlace(final String pPlaceID, final Uri pIconURI,
                            final JSONObject pLocalizedData, final VMEPosition pPosition,
                            final VMEPlaceSize pSize, final VMEPlaceAnchorMode pAnchorMode, final VMEPlaceAltitudeMode pAltitudeMode,
                            final VMEPlaceDisplayMode pDisplayMode, final VMEPlaceOrientation pOrientation,
                            final VMEPlaceVisibilityRamp pVisibilityRamp) {

        // A dynamic place with the same ID is removed and replaced; a static place with that ID
        // blocks the add and returns false.
        VMEPlace place = mPlaceDao.get(pPlaceID);

        if (place != null) {// Place with same id already exist. If the place is already added, we delete it before adding.
            if (place instanceof VMEPlaceDynamic) {
                removePlace(pPlaceID);
            } else {// Place with same ID already exist and is static. It is not possible to add place.
                return false;
            }
        }

        try {
            final VMEPlaceDynamic currentPlace = new VMEPlaceDynamic(pPlaceID, pIconURI, pLocalizedData,
                    pPosition, pSize, pAnchorMode, pAltitudeMode, pDisplayMode, pOrientation, pVisibilityRamp);

            // The DAO is updated at once, so getPlace returns the new place before its map point
            // exists.
            mPlaceDao.add(currentPlace);
            addToMapAndSendSignal(currentPlace);

            return true;

        } catch (JSONException e) {
            // If VMEPlaceDynamic rejects the JSON, nothing is stored or queued and the method
            // returns false.
            e.printStackTrace();
        }


        return false;

    }

    public void populatePlaceDataFromRawData() {
        // NOTE: Priorities are managed when adding data. If we add the same data twice, only the first will be taken into account.
        // So we have to add Data with highest priority at first.
        JSONObject placeJSON = null;
        JSONObject placeCatData = null;
        try {
            // We concatenate parameter if they are in several file to make sure every param are got.
            JSONObject concatenateFilesJSON = new JSONObject();
            // Null entries, such as a locale section that is missing from a file, are skipped
            // during the merge.
            for (JSONObject subRawModel :
                    mRawPlaceAndCategoryData) {
                if (subRawModel != null) {
                    concatenateFilesJSON = VMEJsonUtils.deepMerge(concatenateFilesJSON, subRawModel);
                }
            }

            // optJSONObject gives null when the key is missing or is not an object; the categories
            // section may be absent.
            placeJSON = concatenateFilesJSON.optJSONObject(kPlaceKey);

            placeCatData = concatenateFilesJSON.optJSONObject(kCategoriesKey);

            Iterator<?> keys = placeJSON.keys();

            while (keys.hasNext()) {

                String placeID = (String) keys.next();
                JSONObject place = placeJSON.getJSONObject(placeID);

                // A static place is created only when the DAO knows the ID but holds no place
                // object for it yet. It also needs the icon display feature to be off and a "name"
                // in the data, so already stored places are never overwritten here.
                if (mPlaceDao.contains(placeID) && mPlaceDao.get(placeID) == null) {
                    if (!VMEFeatures.PLACE_ICON_DISPLAY_FEATURE && place.optString("name", null) != null) {
                        VMEPlace placeToAdd = new VMEPlace(placeID, place);
                        mPlaceDao.add(placeToAdd);
                    }
                }
            }

            if (null != placeCatData) {
                Iterator<?> keysCat = placeCatData.keys();

                while (keysCat.hasNext()) {
                    String categoryID = (String) keysCat.next();
                    JSONObject categoryLocalisationData = placeCatData.getJSONObject(categoryID);


                    VMECategory placeCategoryToAdd = new VMECategory(categoryID, categoryLocalisationData);
                    // Every category in the merged data is added, with no conditions.
                    mCategoryDao.add(placeCategoryToAdd);

                }
            }
            // The DAOs themselves go out with the signal, so receivers share the same instances
            // this component keeps changing.
            mStateMachine.sendBroadcast(new VMEPlaceDataLoadedSignal(mPlaceDao, mCategoryDao, mPoiDao));

        } catch (JSONException e) {
            // A JSONException ends the loop early; places added before it stay in the DAO, and no
            // loaded signal is sent.
            mStateMachine.sendBroadcast(new VMEErrorSignal("Error in localized data file !"));


        }

    }

    /**
     * Adds a skeleton with empty "places" and "categories" objects first, so the merge starts from
     * both keys. It then reads the "locale"."default" section of the default file and the
     * "locale".<language> section of the preferred-language file; files that are missing or have
     * no locale section add nothing.
     */
    private void populateRawPlaceAndCategoryData(String pBundlePrefix) {
        JSONObject localizedData = null;
        JSONObject localizedLocaleData = null;
        localizedData = new JSONObject();
        try {
            localizedData.put(kPlaceKey, new JSONObject());
            localizedData.put(kCategoriesKey, new JSONObject());
            mRawPlaceAndCategoryData.add(localizedData);
        } catch (JSONException e) {
            e.printStackTrace();
        }



        // Default localisation data section :

        localizedData = VMEJsonUtils.loadLocalFile(pBundlePrefix + "/default/vg_localized.json");

        if (localizedData != null) {
            localizedLocaleData = localizedData.optJSONObject("locale");

            if (null != localizedLocaleData) {
                localizedData = localizedLocaleData.optJSONObject("default");
                // This may add null when the locale object has no "default" entry;
                // populatePlaceDataFromRawData skips such entries.
                mRawPlaceAndCategoryData.add(localizedData);
            }
        }

        // Preferred Language localisation data section :

        String languageCode = VMELocale.preferredMapLanguage(mBundleManifest.mResourcePath);
        // Example: with resource path P and preferred language "fr", this loads
        // P/fr/vg_localized.json and reads its "locale"."fr" object.
        localizedData = VMEJsonUtils.loadLocalFile(pBundlePrefix + "/" + languageCode + "/vg_localized.json");

        if (localizedData != null) {
            localizedLocaleData = localizedData.optJSONObject("locale");
            if (localizedLocaleData != null) {
                localizedData = localizedLocaleData.optJSONObject(languageCode);
                mRawPlaceAndCategoryData.add(localizedData);
            }
        }
    }

    /**
     * Only appends the data; it takes effect the next time populatePlaceDataFromRawData merges the
     * raw list.
     */
    public void updatePlaceData(JSONObject pRemoteData) {

        mRawPlaceAndCategoryData.add(pRemoteData);

    }

    /**
     * Needs a known POI. A null pData becomes an object with empty name, icon, description and
     * categories. The existing place's fields form the base and pData is merged over it. The place
     * is then replaced in the DAO, with an updated signal for an existing place and an added
     * signal for a new one.
     */
    public boolean setPlaceData(String pPlaceID, JSONObject pData) {
        if (null != mPoiDao.get(pPlaceID)) {

            VMEPlace place = mPlaceDao.get(pPlaceID);

            if (pData == null) {
                try {
                    pData = new JSONObject();
                    pData.put("name", "");
                    pData.put("icon", "");
                    pData.put("description", "");
                    pData.put("categories", new JSONArray());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject placeData = new JSONObject();
            if (place != null) {

                try {
                    // Only non-empty values are copied, so empty fields of the current place never
                    // go into the base object.
                    if (false == place.getName().isEmpty())
                        placeData.put("name", place.getName());
                    if (false == place.getIcon().isEmpty()) {
                        placeData.put("icon", place.getIcon());
                    }
                    if (false == place.getHtmlDescription().isEmpty())
                        placeData.put("description", place.getHtmlDescription());
                    if (place.getCategories().size() > 0) {
                        JSONArray jsonCategories = new JSONArray();
                        for (String cat :
                                place.getCategories()) {
                            jsonCategories.put(cat);
                        }
                        placeData.put("categories", jsonCategories);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (pData != null) {
                try {
                    // deepMerge gets the existing-place base first and the new data second; a
                    // failure here leaves the DAO untouched and returns false.
                    placeData = VMEJsonUtils.deepMerge(placeData, pData);
                    VMEPlace placeToAdd = new VMEPlace(pPlaceID, placeData);
                    if (place != null) {
                        mPlaceDao.remove(pPlaceID);
                    }
                    mPlaceDao.add(placeToAdd);
                    if (place != null)
                        mStateMachine.sendBroadcast(new VMEPlaceDataUpdatedSignal(placeToAdd));
                    else
                        mStateMachine.sendBroadcast(new VMEPlaceDataAddedSignal(placeToAdd));

                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private void resetIconColorPlaceID(String pPlaceID) {
        // -1 is the ColorInt value 0xFFFFFFFF, opaque white, which goes through the same icon path
        // as any other color.
        setIconPlaceColor(pPlaceID, -1);

    }

    private void resetSurfacePlaceColor(final String pPlaceID) {

        // Queued on the sequential queue instead of running on the caller's thread.
        mSequentialEventQueue.queueEvent(new Runnable() {
            @Override
            public void run() {
                mVgMapModule.resetPlaceColor(pPlaceID);
            }
        });
    }

    /**
     * Runs at once on the caller's thread, with no queue. It colors marker 0 of every point whose
     * ID matches, but only for places without a surface.
     */
    private void setIconPlaceColor(String pPlaceID, @ColorInt int pColor) {
        if (shouldSetIconColorPlaceID(pPlaceID)) {
            final VgQuery queryByID = new VgQuery();
            queryByID.where("ID", VgQuery.Operator.eEquals, pPlaceID);
            VgSpatialList placesFound = mVgApplication.editEngine().execute(queryByID);
            for (int i = 0; i < placesFound.size(); i++) {
                VgSpatialRefPtr spat = placesFound.get(i);
                VgPoint point = spat.asPoint();
                if (point != null) {
                    VgMarkerRefPtr markerRefPtr = point.editMarker(0);
                    if (markerRefPtr.isValid()) {
                        VgIconMarker iconMarker = markerRefPtr.asIconMarker();
                        if (iconMarker != null)
                            iconMarker.setColor(VMEColor.getColor(pColor));
                    }
                }
            }
        }
    }

    private boolean shouldCreateRouteRequest(VMEPlaceFilter pPlaceFilter, String pPlaceID) {
        // Without the same-layer restriction every candidate gets a request; with it, only places
        // on the target's layer get one.
        return !pPlaceFilter.getRestrictToTargetLayer() || isTargetOnSameLayerAsPlaceID(pPlaceFilter.getTarget(), pPlaceID);
    }

    private boolean shouldSetIconColorPlaceID(String pPlaceID) {
        return !hasSurfacePlaceID(pPlaceID);
    }

    private void setSurfacePlaceColor(final String pPlaceID, @ColorInt final int pColor) {
        mSequentialEventQueue.queueEvent(new Runnable() {
            @Override
            public void run() {
                VgPlaceColorDescriptor placeColorDescriptor = placeColorDescriptor(pColor);
                mVgMapModule.setPlaceColor(pPlaceID, placeColorDescriptor);
            }
        });
    }

    /**
     * Returns false for places not in the place DAO. A target ID with no POI, or a target that is
     * neither a String nor a VMEPosition, leaves the target layer empty, so the result is true
     * only if the place's layer name is also empty.
     */
    Boolean isTargetOnSameLayerAsPlaceID(Object pTarget, String pPlaceID) {
        Boolean res = false;
        if (mPlaceDao.get(pPlaceID) != null) {
            VgPOIDescriptor place = mPoiDao.get(pPlaceID);


            String targetLayerName = "";
            if (pTarget instanceof String) {
                VgPOIDescriptor target = mPoiDao.get((String) pTarget);
                if (target != null)
                    targetLayerName = target.getMLayerName();
            } else {
                if (pTarget instanceof VMEPosition) {
                    VMEPosition position = (VMEPosition) pTarget;
                    targetLayerName = mVenueLayout.getLayerName(position.getScene());
                }

            }

            res = place.getMLayerName().contentEquals(targetLayerName);
        }
        return res;
    }


    @SignalHandler(signal = VMEParametersLoadedSignal.class)
    public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal> {

        @Override
        public void handleSignal(VMEParametersLoadedSignal pSignal) {
            mVenueLayout = pSignal.mVenueLayout;

            // The resource manager is looked up by component name, so that component must be
            // registered under "resourceManager".
            mResourceManager = (VMEResourceManager) mStateMachine.getComponent("resourceManager");
            // The place and POI DAOs are built with whatever mVgMapModule holds at this moment, so
            // the map must be loaded before parameters for them to get the module.
            mPlaceDao = new VMEPlaceDao(mVgMapModule);
            mCategoryDao = new VMECategoryDao();
            mPoiDao = new VMEPoiDaoFloorDecorator(new VMEPoiDaoCore(mVgMapModule), mVenueLayout);
        }

    }

    @SignalHandler(signal = VMEMapReadyForPlaceUpdateReplySignal.class)
    public class MapReadyForPlaceUpdateReplyHandler extends VgAfSignalHandler<VMEMapReadyForPlaceUpdateReplySignal> {

        @Override
        public void handleSignal(VMEMapReadyForPlaceUpdateReplySignal pSignal) {
            // This is the second half of the exchange started in loadPlaceData; the raw data
            // gathered there is merged now.
            populatePlaceDataFromRawData();
        }

    }

    @SignalHandler(signal = VMEPositionUtilsReadySignal.class)
    public class PositionUtilsReadyHandler extends VgAfSignalHandler<VMEPositionUtilsReadySignal> {

        @Override
        public void handleSignal(VMEPositionUtilsReadySignal pSignal) {
            // Must arrive before setPlacePosition or setPlaceSize runs its queued work, since both
            // use these utilities.
            mPositionUtils = pSignal.mPositionUtils;
        }
    }


    @SignalHandler(signal = VMEBundleReadySignal.class)
    public class BundleReadyReceiver extends VgAfSignalHandler<VMEBundleReadySignal> {

        @Override
        public void handleSignal(VMEBundleReadySignal pSignal) {
            // Supplies the resource path that loadPlaceData and the locale lookup need.
            mBundleManifest = pSignal.mBundleManifest;
        }

    }

    @SignalHandler(signal = VgAfStateSignal.class)
    public class StateReceiver extends VgAfSignalHandler<VgAfStateSignal> {

        @Override
        public void handleSignal(VgAfStateSignal pSignal) {
            // Other state changes are ignored by this component.
            if (VMEState.LOAD_PLACE_DATA == pSignal.mNewState) {
                loadPlaceData();
            }
        }
    }

    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {

        @Override
        public void handleSignal(VMEMapLoadedSignal pSignal) {
            mVgSurfaceView = pSignal.mVgSurfaceView;
            mVgApplication = pSignal.mVgApplication;
            mVgMapModule = pSignal.mVgMapModule;
            // A new sequential queue is built on each map-loaded signal, bound to the surface view
            // received with it.
            mSequentialEventQueue = new VMESequentialEventQueue(mVgSurfaceView);
        }
    }

    @SignalHandler(signal = VMEMapListenerSignal.class)
    public class MapListenerHandler extends VgAfSignalHandler<VMEMapListenerSignal> {

        @Override
        public void handleSignal(VMEMapListenerSignal pSignal) {
            // Stored for the route computations in queryPlaces.
            mMapView = pSignal.mMapView;
        }
    }
}
