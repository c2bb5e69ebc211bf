/*
 * Wraps a VMEMapView in a FrameLayout so React Native can show an indoor map, and forwards map
 * events (scene changes, place taps, load, focus, touches, button taps) to JavaScript through
 * RenlevexModule.sendToJS. Setters called from the bridge mostly store state and post the work to
 * the UI thread. Anything that needs the map waits until mapDidLoad sets mapLoaded, after which
 * the stored location and place labels and colors are applied. A selected place gets one overlay
 * card built from themed layouts, and the place is painted in selectColor until the card is
 * removed and its earlier color restored. Android Locations become map positions with a building
 * and floor picked from altitude ranges, and that conversion feeds the overlay, camera moves and
 * route requests.
 */
package com.daldalor.rn.renlevex;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.interfaces.VMELifeCycleListener;
import com.renlevex.visiomoveessential.interfaces.VMEMapInterface;
import com.renlevex.visiomoveessential.interfaces.VMEMapListener;
import com.renlevex.visiomoveessential.interfaces.VMEPlaceListener;
import com.renlevex.visiomoveessential.model.VMELocation;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.model.VMESceneContext;
import com.renlevex.visiomoveessential.model.VMEViewMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RenlevexVisiomapView extends FrameLayout {

    private static final String CLASS = "RenlevexView";
    private static final String LOG = "Renlevex";
    private static final String LOG_PREFIX = CLASS + ": ";
    /**
     * Every place card uses this one overlay id, so adding a card under it and removing by it
     * means at most one card is handled at a time.
     */
    private static final String PLACE_VIEW_ID = "PlaceViewId";
    private static final Double CAMERA_MIN_ALT = 60.0;
    private static final Double CAMERA_MAX_ALT = CAMERA_MIN_ALT;
    /**
     * Empty, unmodifiable list passed to the map when a route request has no excluded attributes,
     * so the setting from an earlier route does not carry over.
     */
    private final static List<String> NO_EXCLUDED_ATTRIBUTES = Collections.unmodifiableList(new ArrayList());


    /**
     * Target of a camera move, overlay or route end; placeId takes precedence over location where
     * both are read, and global and floorId are only consulted by gotoPosition when placeId is
     * null.
     */
    public static class Position {
        public String placeId;
        public Location location;
        public boolean global;
        public String floorId;
        /**
         * Used by gotoPosition as both minimum and maximum camera altitude, which fixes the camera
         * at this altitude instead of a range.
         */
        public int altitude = 30;

        @Override
        public String toString() {
            // Prints the place id when there is no location, otherwise "lat,lng", for use in route
            // error messages.
            return location == null ? placeId : location.getLatitude() + "," + location.getLongitude();
        }
    }


    /**
     * Route from one Position to another; for each end, a non-null location is used before placeId
     * when the request is built.
     */
    public static class RouteRequest {
        public Position from;
        public Position to;
        public List<String> excludedAttributes;

        @Override
        public String toString() {
            return "[from=" + from.toString() + ", to=" + to.toString() + ", excludedAttributes=" + (excludedAttributes == null ? "[]" : excludedAttributes.toString()) + "]";
        }
    }

    /**
     * Per-place styling from JavaScript: a color string for Color.parseColor and a label stored as
     * the place's name; either may be null to leave that part untouched.
     */
    public static class PoiInfo {
        private final String color;
        private final String poiId;
        private final String label;

        public PoiInfo(String poiId, String color, String label) {
            this.poiId = poiId;
            this.color = color;
            this.label = label;
        }

        public String getColor() {
            return color;
        }

        public String getPoiId() {
            return poiId;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Inclusive altitude band [from, to] that assigns a building and floor to an Android Location
     * whose altitude falls inside it; see findVMELocation.
     */
    public static class AltitudeMap {

        private final String floorId;
        private final String buildingId;
        private final double from;
        private final double to;

        public AltitudeMap(double from, double to, String buildingId, String floorId) {
            this.floorId = floorId;
            this.buildingId = buildingId;
            this.from = from;
            this.to = to;
        }

        public String getFloorId() {
            return floorId;
        }

        public String getBuildingId() {
            return buildingId;
        }

        public double getFrom() {
            return from;
        }

        public double getTo() {
            return to;
        }
    }

    /**
     * Places that receive an empty name when no label is given; null means all place ids known to
     * the map.
     */
    private List<String> placeIds;
    private VMEMapView mapView;
    /**
     * Read only in mapDidLoad, so it must be set before the map loads to take effect.
     */
    private boolean hideSelectorView;
    /**
     * Set once the map reports mapDidLoad; until then location and place info are only stored, and
     * mapDidLoad applies them.
     */
    private boolean mapLoaded = false;
    private Location location;
    private List<AltitudeMap> altitudesMap;
    /**
     * Overlay card currently shown; its height drives camera padding in gotoPosition.
     */
    private View currentPlaceView;
    /**
     * Place the current card is anchored to, or null for a card placed at a location; used to skip
     * redisplaying the same place.
     */
    private String currentPlaceViewPlaceId;

    /**
     * Pending place info; applied and then cleared by updatePlacesInfos, so null after it has run
     * with the map loaded.
     */
    private List<PoiInfo> poisInfos = null;
    private String selectColor;
    /**
     * Colors last applied per place id by updatePlacesInfos, used to skip unchanged colors and to
     * restore a place after selection.
     */
    private Map<String, String> selectColors;
    /**
     * Place currently painted with selectColor, restored by restoreSelectedPlaceColor.
     */
    private String selectColorCurrentPlaceId;

    public RenlevexVisiomapView(@NonNull Context context){
        super(context);
        init(null);
    }

    public RenlevexVisiomapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RenlevexVisiomapView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RenlevexVisiomapView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public void setPlaceIds(List<String> placeIds){
        this.placeIds = placeIds;
    }

    public void setHideSelectorView(boolean hideSelectorView){
        this.hideSelectorView = hideSelectorView;
    }


    /**
     * Creates the map child, wires its listeners, and maps the React host lifecycle onto the map:
     * resume, pause, and destroy (which disposes the map). The cast throws ClassCastException if
     * the context is not a ReactContext.
     */
    private void init(AttributeSet attrs){
        // The map view is only created if the layout has no children yet, which keeps a second map
        // from being added.
        if (getChildCount() == 0){
            VMEMapView mapView = new VMEMapView(getContext(), attrs);
            addView(mapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            Log.d(LOG, LOG_PREFIX + "Renlevex SDK : "+ VMEMapView.getVersion()+
                    ", min data sdk = "+ VMEMapView.getMinDataSDKVersion());
            this.mapView = mapView;

            mapView.setMapListener(new VMEMapListener() {
                @Override
                public void mapSceneDidUpdate(final VMEMapView mapView, final VMESceneContext sceneContext, final VMEViewMode viewMode) {
                    Log.d(LOG, LOG_PREFIX + "mapSceneDidUpdate() called");
                    RenlevexModule.sendToJS(RenlevexVisiomapView.this, "mapSceneDidUpdate", "floorId", sceneContext.getFloorID());
                }

            });
            mapView.setPlaceListener(new VMEPlaceListener() {
                @Override
                public boolean mapDidSelectPlace(VMEMapView mapView, String placeId, VMEPosition position) {
                    Log.d(LOG, LOG_PREFIX + "mapDidSelectPlace(" + placeId + ") called");
                    // While a route view is shown, place taps are swallowed without notifying
                    // JavaScript; true is returned either way.
                    if (isRouteRunning()){
                        return true;
                    }
                    RenlevexModule.sendToJS(RenlevexVisiomapView.this, "placeClick", "placeId", placeId);
                    return true;
                }
            });

            mapView.setLifeCycleListener(new VMELifeCycleListener() {
                @Override
                public void mapDidInitializeEngine(VMEMapView vmeMapView) {
                    Log.d(LOG, LOG_PREFIX + "mapDidInitializeEngine() called");
                }

                @Override
                public void mapDidGainFocus(VMEMapView vmeMapView) {
                    Log.d(LOG, LOG_PREFIX + "mapDidGainFocus() called");
                    RenlevexModule.sendToJS(RenlevexVisiomapView.this, "mapDidGainFocus", "", "");
                }

                @Override
                public void mapDidLoad(VMEMapView vmeMapView) {
                    Log.d(LOG, LOG_PREFIX + "mapDidLoad() called");
                    mapLoaded = true;
                    // The selector view flag is applied here, after load, from whatever value was
                    // set before.
                    mapView.setSelectorViewVisible(!hideSelectorView);
                    // Location and place info set before the load are applied here, 500 ms after
                    // load, and only then is JavaScript told the map loaded.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updatePlacesInfos();
                            updateLocation();
                            RenlevexModule.sendToJS(RenlevexVisiomapView.this, "mapDidLoad", "", "");
                        }
                    }, 500L);

                }
            });

        }

        ((ReactContext) getContext()).addLifecycleEventListener(new LifecycleEventListener() {
            @Override
            public void onHostResume() {
                RenlevexVisiomapView.this.onResume();

            }

            @Override
            public void onHostPause() {
                RenlevexVisiomapView.this.onPause();

            }

            @Override
            public void onHostDestroy() {
                RenlevexVisiomapView.this.onStop();
            }
        });
    }

    /**
     * Sends "touched" to JavaScript on every finger-down before normal dispatch; the event is
     * always passed on, so the map still receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            RenlevexModule.sendToJS(RenlevexVisiomapView.this, "touched", "", "");
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A route is considered running while a view with id routeView exists anywhere under this
     * view.
     */
    public boolean isRouteRunning() {
        return findViewById(R.id.routeView) != null;
    }

    /**
     * Loads a new map only when the hash differs from the current one, so setting the same hash
     * twice does not reload; null throws at once.
     */
    public void setMapHash(String hash){
        if (hash == null) throw new IllegalArgumentException("mapHash: null");
        if (!hash.equals(mapView.getMapHash())){
            post(new Runnable() {
                @Override
                public void run() {
                    Log.d(LOG, LOG_PREFIX + "loading hash "+hash);
                    mapView.setMapHash(hash);
                    mapView.loadMap();
                }
            });
        }
    }

    /**
     * The field is written inside the posted runnable so it changes on the UI thread, in order
     * with other posted calls that read it.
     */
    public void setLocation(Location location) {
        post(new Runnable() {
            @Override
            public void run() {
                RenlevexVisiomapView.this.location = location;
                updateLocation();
            }
        });
    }

    /**
     * Before the map has loaded nothing happens; mapDidLoad calls this again. After load, a null
     * location clears the position shown on the map.
     */
    private void updateLocation() {
        if (mapLoaded && location != null){
            mapView.updateLocation(findVMELocation(location));
        }
        else if(mapLoaded){
            mapView.updateLocation(null);
        }
    }

    public void setAltitudesMap(List<AltitudeMap> altitudesMap) {
        this.altitudesMap = altitudesMap;
    }


    /**
     * Stored for updatePlacesInfos; if the map is not loaded yet, the list waits for the call from
     * mapDidLoad.
     */
    public void setPoisInfos(final List<PoiInfo> poisInfos) {
        post(new Runnable() {
            @Override
            public void run() {
                RenlevexVisiomapView.this.poisInfos = poisInfos;
                updatePlacesInfos();
            }
        });
    }

    /**
     * Applies pending colors and labels. A color is sent to the map only if it differs from the
     * one recorded last time. Example: selectColors {A:"#FF0000"}, infos A "#FF0000" and B
     * "#00FF00" gives colorsMap {B}, while newSelectColors records both. A color that fails to
     * parse is neither applied nor recorded. Places in the base list that get no label are given
     * an empty name.
     */
    private void updatePlacesInfos() {
        if (mapLoaded && poisInfos != null) {
            Map<String, String> newSelectColors = new HashMap<>();
            Map<String, Integer> colorsMap = new HashMap<>();
            // Copied so removals do not change placeIds or the map's list.
            List<String> placeWithoutInfos = new ArrayList<>(placeIds != null ? placeIds : mapView.queryAllPlaceIDs());
            for (PoiInfo poiInfo : poisInfos) {
                try {
                    if (poiInfo.getColor() != null) {
                        try{
                            String color =  selectColors != null ? selectColors.get(poiInfo.getPoiId()) : null;
                            if (color == null || !color.equals(poiInfo.getColor())){
                                int c = Color.parseColor(poiInfo.getColor());
                                colorsMap.put(poiInfo.getPoiId(), c);
                            }
                            newSelectColors.put(poiInfo.getPoiId(), poiInfo.getColor());
                        }
                        catch(Throwable t){
                            Log.e(LOG, LOG_PREFIX + "Unable to parse color " + poiInfo.getColor() + " for poi '" + poiInfo.getPoiId());
                        }
                    }
                    if (poiInfo.getLabel() != null) {
                        JSONObject poiData = new JSONObject();
                        poiData.put("name", poiInfo.getLabel());
                        mapView.setPlaceData(poiInfo.getPoiId(), poiData);
                        // Places that got a label are taken out so the loop below does not blank
                        // their name.
                        placeWithoutInfos.remove(poiInfo.getPoiId());
                    }
                } catch (Throwable t) {
                    Log.e(LOG, LOG_PREFIX + "Unable to update poi '" + poiInfo.getPoiId() + "'. Color='" + poiInfo.getColor() + "', label='" + poiInfo.getLabel() + "'", t);
                }
            }
            mapView.setPlaceColor(colorsMap);
            for (String placeId : placeWithoutInfos) {
                try {
                    JSONObject poiData = new JSONObject();
                    poiData.put("name", "");
                    mapView.setPlaceData(placeId, poiData);
                } catch (Throwable t) {
                    Log.e(LOG, LOG_PREFIX + "Unable to update poi '" + placeId, t);
                }
            }
            // Clearing the pending list means this method does nothing again until setPoisInfos
            // supplies a new one.
            poisInfos = null;
            // Replaced as a whole, so only places in the latest list keep a recorded color for
            // later restoration.
            selectColors = newSelectColors;
        }
    }

    private void onResume() {
        if (mapView != null) {
            try {
                mapView.onResume();
            } catch (Throwable t) {
            }
        }
    }

    private void onPause() {
        if (mapView != null) {
            try {
                mapView.onPause();
            } catch (Throwable t) {
                Log.e(LOG, LOG_PREFIX + "Error on pause", t);
            }
        }
    }

    /**
     * Disposal is posted to the UI thread and runs on React host destroy.
     */
    protected void onStop() {
        if (mapView != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mapView.dispose();
                    } catch (Throwable t) {
                        Log.e(LOG, LOG_PREFIX + "Error on stop", t);
                    }
                }
            });

        }
    }


    /**
     * Shows a place card for a position and moves the camera to it. Selecting the place already
     * shown does nothing. Otherwise the old card is removed and its color restored. While a route
     * runs, the card is left cleared and no new card is shown. The layout is "place_<theme>" if
     * that resource exists, else the default layout, which alone gets a close button wired to
     * "closeClick".
     */
    protected void displayPlace(final Position position, final ReadableMap item) {
        post(new Runnable() {
            @Override
            public void run() {
                if (position.placeId != null && position.placeId.equals(currentPlaceViewPlaceId)){
                    return;
                }
                mapView.removeOverlayView(PLACE_VIEW_ID);
                currentPlaceView = null;
                currentPlaceViewPlaceId = null;
                restoreSelectedPlaceColor();
                if (isRouteRunning()) {
                    return;
                }
                View placeView;
                int layoutId = item.hasKey("theme") ? getResources().getIdentifier("place_" + item.getString("theme"), "layout", getContext().getPackageName()) : 0;
                if (layoutId != 0) {
                    placeView = LayoutInflater.from(getContext()).inflate(layoutId, new FrameLayout(getContext()), false);
                } else {
                    placeView = LayoutInflater.from(getContext()).inflate(R.layout.place, new FrameLayout(getContext()), false);
                    placeView.findViewById(R.id.placeClose).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RenlevexModule.sendToJS(RenlevexVisiomapView.this, "closeClick");
                        }
                    });
                }
                if (item.hasKey("topContent")) {
                    ReadableArray topContent = item.getArray("topContent");
                    ViewGroup topContentContainer = (ViewGroup) placeView.findViewById(R.id.placeContentTop);

                    fillItems(topContentContainer, position, topContent);
                }
                if (item.hasKey("bottomContent")) {
                    ReadableArray bottomContent = item.getArray("bottomContent");
                    ViewGroup bottomContentContainer = (ViewGroup) placeView.findViewById(R.id.placeContentBottom);

                    fillItems(bottomContentContainer, position, bottomContent);
                }
                // A card for a place is anchored to that place and the place is painted with
                // selectColor. A card for a location is anchored at that position on the ground
                // (altitude 0).
                if (position.placeId != null) {
                    mapView.addOverlayView(PLACE_VIEW_ID, placeView, position.placeId);
                    if (selectColor != null) {
                        mapView.setPlaceColor(position.placeId, Color.parseColor(selectColor));
                    }
                    selectColorCurrentPlaceId = position.placeId;
                    currentPlaceViewPlaceId = position.placeId;
                } else {
                    currentPlaceViewPlaceId = null;
                    selectColorCurrentPlaceId = null;
                    VMELocation vmeLocation = findVMELocation(position.location);
                    // A location the map cannot resolve leaves no card shown, with
                    // currentPlaceView still null.
                    if (vmeLocation == null) {
                        return;
                    }
                    VMEPosition vmePosition = vmeLocation.getPosition();
                    vmePosition.setAltitude(0.0);
                    mapView.addOverlayView(PLACE_VIEW_ID, placeView, vmePosition);
                }
                currentPlaceView = placeView;

                // Queued on the new card so gotoPosition runs in a later message, after the card
                // has been added and can report a height for the padding.
                currentPlaceView.post(new Runnable() {
                    @Override
                    public void run() {
                        gotoPosition(position, null);
                    }
                });
            }
        });
    }

    /**
     * Builds one camera update, checking in this order: place id, global ("outside"), floor, then
     * a location at ground level. For a floor id like "B1-F2", the heading is taken from "B1", the
     * text before the last '-'; an id with no '-' makes substring throw. The promise resolves
     * before the animation starts, and also when a location cannot be resolved.
     */
    public void gotoPosition(final Position position, final Promise promise) {
        VMEMapInterface.CameraUpdate.Builder cameraUpdateBuilder = new VMEMapInterface.CameraUpdate.Builder();
        if (position.placeId != null){
            cameraUpdateBuilder = cameraUpdateBuilder.setTargets(Arrays.asList(position.placeId));
            // Padding keeps the place clear of its card. Example: a 300 px card gives top 300,
            // left and right 150 each, bottom 0.
            if (currentPlaceView != null && position.placeId.equals(currentPlaceViewPlaceId)){
                cameraUpdateBuilder = cameraUpdateBuilder
                        .setPaddingTop(currentPlaceView.getHeight())
                        .setPaddingBottom(0)
                        .setPaddingLeft(currentPlaceView.getHeight()/2)
                        .setPaddingRight(currentPlaceView.getHeight()/2);
            }
        }
        else if (position.global) {
            cameraUpdateBuilder.setTargets(Arrays.asList("outside"));
        }
        else if (position.floorId != null) {
            cameraUpdateBuilder
                    .setTargets(Arrays.asList(position.floorId))
                    .setHeading(VMEMapInterface.CameraHeading.newPlaceID(position.floorId.substring(0, position.floorId.lastIndexOf("-"))));
        }
        else {
            VMELocation vmeLocation = findVMELocation(position.location);
            if (vmeLocation == null || vmeLocation.getPosition() == null){
                Log.e(LOG, LOG_PREFIX +" no location found for "+position.location);
                if (promise != null) {
                    promise.resolve(null);
                }
                return;
            }
            VMEPosition targetPosition = vmeLocation.getPosition();
            targetPosition.setAltitude(0.0);
            List<Object> targets = new ArrayList<>();
            targets.add(targetPosition);
            cameraUpdateBuilder.setTargets(targets)
                    .setHeading(VMEMapInterface.CameraHeading.newCurrent());
        }
        VMEMapInterface.CameraUpdate cameraUpdate = cameraUpdateBuilder
                .setMinAltitude(position.altitude)
                .setMaxAltitude(position.altitude)
                .build();
        if (promise != null) {
            promise.resolve(null);
        }
        mapView.animateCamera(cameraUpdate);
    }

    /**
     * Adds "text", "button" and "availability" items to the container in array order; other types
     * are ignored. Any error in one item is logged with its index, and the remaining items are
     * still processed.
     */
    protected void fillItems(ViewGroup container, final Position position, ReadableArray items) {
        for (int i = 0; i < items.size(); ++i) {
            try {
                final ReadableMap item = items.getMap(i);
                if (item == null) continue;
                String itemType = item.hasKey("type") ? item.getString("type") : null;
                if ("text".equals(itemType)) {
                    String label = item.getString("label");
                    // A text item with a null label adds nothing.
                    if (label == null) {
                        continue;
                    }
                    String accessibilityLabel = item.hasKey("accessibilityLabel") ? item.getString("accessibilityLabel") : null;
                    String theme = item.hasKey("theme") ? item.getString("theme") : null;
                    String font = item.hasKey("font") ? item.getString("font") : null;

                    inflateAndAddText(container, theme, font, label, accessibilityLabel);
                } else if ("button".equals(itemType)) {
                    final String buttonId = item.getString("id");
                    String backgroundColor = item.hasKey("backgroundColor") ? item.getString("backgroundColor") : null;
                    String label = item.getString("label");
                    String accessibilityLabel = item.hasKey("accessibilityLabel") ? item.getString("accessibilityLabel") : null;
                    String theme = item.hasKey("theme") ? item.getString("theme") : null;
                    String font = item.hasKey("font") ? item.getString("font") : null;
                    final Map<String, Object> data = new HashMap<String, Object>();
                    if (item.hasKey("data")) {
                        data.putAll(RNMapUtil.toMap(item.getMap("data")));
                    }
                    // Set after the copy of "data", so buttonId and placeId override any
                    // same-named keys the item supplied.
                    data.put("buttonId", buttonId);
                    if (position.placeId != null) {
                        data.put("placeId", position.placeId);
                    }
                    inflateAndAddButton(container, theme, font, label, accessibilityLabel, buttonId, backgroundColor, data);
                } else if ("availability".equals(itemType)) {
                    String label = item.getString("label");
                    String accessibilityLabel = item.hasKey("accessibilityLabel") ? item.getString("accessibilityLabel") : null;
                    String color = item.getString("color");
                    String theme = item.hasKey("theme") ? item.getString("theme") : null;
                    String font = item.hasKey("font") ? item.getString("font") : null;

                    inflateAndAddAvailability(container, theme, font, label, accessibilityLabel, color);
                }
            } catch (Throwable t) {
                Log.e(LOG, LOG_PREFIX+" error on processing item at index " + i, t);
            }
        }
    }

    /**
     * Layout "place_button_<theme>" is used if it exists, else place_button. It is inflated
     * against the container for its layout params and then added explicitly. A background color,
     * if given, becomes an oval behind the label, and an invalid color string throws to the caller
     * before the view is added.
     */
    private void inflateAndAddButton(ViewGroup container, String theme, String font, String label, String accessibilityLabel, String buttonId, String backgroundColor, final Map<String, Object> data) {
        int layoutId = theme != null ? getResources().getIdentifier("place_button_" + theme, "layout", getContext().getPackageName()) : 0;
        View v = LayoutInflater.from(getContext()).inflate(layoutId == 0 ? R.layout.place_button : layoutId, container, false);
        TextView labelView = (TextView) v.findViewById(R.id.button_text);
        RelativeLayout backLabelView = (RelativeLayout) v.findViewById(R.id.button_back);
        labelView.setText(label);
        labelView.setContentDescription(accessibilityLabel);
        Typeface t = getFont(labelView.getContext(), "renlevex_button", theme, font);
        if (t != null) {
            labelView.setTypeface(t);
        }
        if (backgroundColor != null) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(Color.parseColor(backgroundColor));
            backLabelView.setBackground(drawable);
        }
        backLabelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RenlevexModule.sendToJS(RenlevexVisiomapView.this, "buttonClick", data);
            }
        });
        container.addView(v);
    }

    /**
     * Layout "place_text_<theme>" is used if it exists, else place_text. The font is looked up
     * under the "renlevex_text" resource names.
     */
    private void inflateAndAddText(ViewGroup container, String theme, String font, String label, String accessibilityLabel) {
        int layoutId = theme != null ? getResources().getIdentifier("place_text_" + theme, "layout", getContext().getPackageName()) : 0;
        View v = LayoutInflater.from(getContext()).inflate(layoutId == 0 ? R.layout.place_text : layoutId, container, false);
        TextView labelView = (TextView) v.findViewById(R.id.placeText);
        labelView.setText(label);
        labelView.setContentDescription(accessibilityLabel);
        Typeface t = getFont(v.getContext(), "renlevex_text", theme, font);
        if (t != null) {
            labelView.setTypeface(t);
        }
        container.addView(v);
    }

    /**
     * The color is required: Color.parseColor throws on null or invalid text, so fillItems logs
     * the error and the item is not added.
     */
    private void inflateAndAddAvailability(ViewGroup container, String theme, String font, String label, String accessibilityLabel, String color) {
        int layoutId = theme != null ? getResources().getIdentifier("place_availability_" + theme, "layout", getContext().getPackageName()) : 0;
        View v = LayoutInflater.from(getContext()).inflate(layoutId == 0 ? R.layout.place_availability : layoutId, container, false);
        TextView labelView = (TextView) v.findViewById(R.id.placeAvailabilityLabel);
        labelView.setText(label);
        labelView.setContentDescription(accessibilityLabel);
        Typeface t = getFont(v.getContext(), "renlevex_availability", theme, font);
        if (t != null) {
            labelView.setTypeface(t);
        }

        View colorView = v.findViewById(R.id.placeAvailabilityIcon);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.parseColor(color));
        colorView.setBackground(drawable);
        container.addView(v);
    }


    /**
     * Removes the card and restores the selected place's color on the UI thread, then resolves the
     * promise, which must not be null.
     */
    protected void clearPlaceSelection(final Promise promise) {
        post(new Runnable() {
            @Override
            public void run() {
                mapView.removeOverlayView(PLACE_VIEW_ID);
                currentPlaceView = null;
                currentPlaceViewPlaceId = null;
                restoreSelectedPlaceColor();
                promise.resolve(null);
            }
        });

    }

    /**
     * Gives the selected place back the color recorded by updatePlacesInfos, or the map's default
     * if none was recorded. The id is then cleared, so a second call does nothing.
     */
    private void restoreSelectedPlaceColor() {
        if (selectColorCurrentPlaceId != null) {
            String color = selectColors != null ? selectColors.get(selectColorCurrentPlaceId) : null;
            if (color != null) {
                mapView.setPlaceColor(selectColorCurrentPlaceId, Color.parseColor(color));
            } else {
                mapView.resetPlaceColor(selectColorCurrentPlaceId);
            }
            selectColorCurrentPlaceId = null;
        }
    }

    /**
     * Measures and lays out this view at its current size, using EXACTLY specs for the existing
     * width and height.
     */
    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    /**
     * Each layout request also posts a manual measure and layout, so children added later, such as
     * cards, are sized within this view's current bounds.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        post(measureAndLayout);
    }

    /**
     * Converts an Android Location and, when altitude bands are set, replaces its scene with the
     * first band whose inclusive range holds the altitude. Example: bands [0,4] and [4,8] both
     * hold 4, so the first wins. If no band matches, the error is logged and the map's own
     * location is returned; null means the map could not place the location.
     */
    private VMELocation findVMELocation(Location location){
        VMELocation vmeLocation = mapView.createLocationFromLocation(location);
        if (vmeLocation == null || vmeLocation.getPosition() == null){
            return null;
        }
        if (altitudesMap != null){
            for (AltitudeMap altitudeMap : altitudesMap) {
                if (location.getAltitude() >= altitudeMap.from && location.getAltitude() <= altitudeMap.to){
                    VMEPosition position = vmeLocation.getPosition();
                    VMEPosition localPosition = new VMEPosition(position.getLatitude(), position.getLongitude(), position.getAltitude(),
                            new VMESceneContext(altitudeMap.getBuildingId(), altitudeMap.getFloorId()));
                    return new VMELocation(localPosition, vmeLocation.getBearing(), vmeLocation.getAccuracy());
                }
            }
            Log.e(LOG, LOG_PREFIX+ "Altitude not found : "+location.getAltitude());
        }
        return vmeLocation;
    }


    /**
     * Asks the map for the fastest route with optimal destination order, from the start to one
     * destination, and settles the promise from the callback. A location end is resolved through
     * findVMELocation and throws if it cannot be placed; otherwise the place id is used. Any
     * exception thrown while building or starting the request rejects with code "exception".
     */
    public void computeRoute(final RouteRequest routeRequest, final Promise promise) {
       try {
           VMEComputeRouteInterface.RouteRequest routeRequestVME = new VMEComputeRouteInterface.RouteRequest(
                   VMEComputeRouteInterface.RouteRequestType.FASTEST,
                   VMEComputeRouteInterface.RouteDestinationsOrder.OPTIMAL
           );
           if (routeRequest.from.location != null) {
               VMELocation vmeLocation = findVMELocation(routeRequest.from.location);
               if (vmeLocation == null){
                   throw new IllegalStateException("start point not found");
               }
               routeRequestVME.setOrigin(vmeLocation.getPosition());
           }
           else{
               routeRequestVME.setOrigin(routeRequest.from.placeId);
           }

           if (routeRequest.to.location != null) {
               VMELocation vmeLocation = findVMELocation(routeRequest.to.location);
               if (vmeLocation == null){
                   throw new IllegalStateException("end point not found");
               }
               routeRequestVME.addDestination(vmeLocation.getPosition());
           }
           else{
               routeRequestVME.addDestination(routeRequest.to.placeId);
           }
           // Excluded attributes are set on the map view before computing, so they apply to this
           // request; null becomes the empty list.
           mapView.setExcludedAttributes(routeRequest.excludedAttributes != null ? routeRequest.excludedAttributes : NO_EXCLUDED_ATTRIBUTES);

           mapView.computeRoute(routeRequestVME, new VMEComputeRouteInterface.ComputeRouteCallback() {
               @Override
               public boolean computeRouteDidFinish(VMEMapView mapView, VMEComputeRouteInterface.RouteRequest request, VMEComputeRouteInterface.RouteResult routeResult) {
                   promise.resolve("");
                   return true;
               }

               @Override
               public void computeRouteDidFail(VMEMapView mapView, VMEComputeRouteInterface.RouteRequest request, String errorMessage) {
                   promise.reject("exception", "Unable to compute route " + routeRequest.toString() + " : " + errorMessage);
               }
           });
       }
       catch(Throwable t) {
           promise.reject("exception", "Unable to compute route "+routeRequest.toString()+" : "+t.getMessage(), t);
       }
    }

    /**
     * Parses the color only to check it. An invalid string is logged and the previous color kept,
     * while null turns off highlighting of selected places.
     */
    public void setSelectColor(String selectColor) {
        try{
            if (selectColor != null){
                Color.parseColor(selectColor);
            }
            this.selectColor = selectColor;
        }
        catch(Throwable t){
            Log.e(LOG, LOG_PREFIX + "Unable to parse color '" + selectColor+"'");
        }
    }

    /**
     * Static, so loaded typefaces are shared by all instances; failed loads are not stored and are
     * tried again on each call.
     */
    private static Map<String, Typeface> fontCacheByName = new HashMap<>();

    /**
     * Picks a typeface in this order: the explicit font name, then the string resource
     * "<id>_<theme>", then the string resource "<id>". Example: id "renlevex_text" with theme
     * "dark" checks "renlevex_text_dark" before "renlevex_text". Null means none could be loaded.
     */
    private static Typeface getFont(Context context, String id, String theme, String font) {
        if (font != null) {
            Typeface f = getFont(context, font);
            if (f != null) return f;
        }

        if (theme != null) {
            int fontNameId = context.getResources().getIdentifier(id+"_"+theme, "string", context.getPackageName());
            if (fontNameId != 0) {
                String fontName = context.getString(fontNameId);
                if (fontName != null && fontName.length() > 0) {
                    Typeface f = getFont(context, fontName);
                    if (f != null) return f;
                }
            }
        }

        if (id != null) {
            int fontNameId = context.getResources().getIdentifier(id, "string", context.getPackageName());
            if (fontNameId != 0) {
                String fontName = context.getString(fontNameId);
                if (fontName != null && fontName.length() > 0) {
                    Typeface f = getFont(context, fontName);
                    if (f != null) return f;
                }
            }
        }
        return null;
    }

    /**
     * Looks in the cache, then tries assets fonts/<name>.ttf and then .otf. Only a successful load
     * is cached.
     */
    private static Typeface getFont(Context context, String fontName) {
        Typeface typeface = fontCacheByName.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
            } catch (Throwable t) {
            }
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".otf");
                } catch (Throwable t) {
                }
            }
            if (typeface == null) {
                Log.e(LOG, LOG_PREFIX + "Font '"+fontName+"' not found or unable to load");
                return null;
            }
            fontCacheByName.put(fontName, typeface);
        }
        return typeface;
    }
}
