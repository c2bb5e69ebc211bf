/*
 * Exposes map commands to JavaScript and routes them to a single current RenlevexVisiomapView,
 * held in a static field set through setCurrent. Each command first rejects its promise when no
 * view is registered. It then turns JS position maps into RenlevexVisiomapView.Position objects
 * with parseLocation and hands the result and the promise to the view. In the other direction,
 * sendToJS wraps an action name and optional data into an event. It delivers that event to JS as
 * "onVGEvent" on the view's id, but only for the view that is currently registered.
 */
package com.daldalor.rn.renlevex;

import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RenlevexModule extends ReactContextBaseJavaModule {

    private static final String LOG_PREFIX = "RenlevexModule: ";
    private static final String CLASS = "RenlevexModule";
    private static final String LOG = "Renlevex";

    /**
     * Shared by every module instance; commands fail with "illegalState" until setCurrent has been
     * called with a non-null view.
     */
    private static RenlevexVisiomapView INSTANCE;

    public static void setCurrent(RenlevexVisiomapView view) {
        INSTANCE = view;
    }

    public RenlevexModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void gotoPosition(ReadableMap locationMap, Promise promise) {
        if (noView(promise)) return;

        RenlevexVisiomapView.Position location = parseLocation(locationMap, promise);
        if (location == null) return;

        // The view receives the promise and is left to settle it.
        INSTANCE.gotoPosition(location, promise);
    }

    @ReactMethod
    public void clearPlaceSelection(Promise promise) {
        if (noView(promise)) return;
        INSTANCE.clearPlaceSelection(promise);
    }

    @ReactMethod
    public void displayPlace(ReadableMap place, Promise promise) {
        if (noView(promise)) return;
        // The position is read from the place's "position" sub-map, while the whole place map is
        // still passed to the view.
        RenlevexVisiomapView.Position location = parseLocation(place.getMap("position"), promise);
        if (location == null) return;
        // The promise is resolved before the view is asked to display the place, so the JS caller
        // learns nothing about how displaying turns out.
        promise.resolve(null);
        INSTANCE.displayPlace(location, place);
    }

    /**
     * Returns true after rejecting the promise, so callers must return at once and not touch the
     * promise again.
     */
    private static boolean noView(Promise promise) {
        if (INSTANCE == null) {
            promise.reject("illegalState", "no map view");
            return true;
        }
        return false;
    }

    /**
     * Reads the required "type" key and fills exactly one of global, placeId, floorId or location
     * on a fresh Position. On a missing or unknown type it rejects the promise and returns null,
     * so every caller must stop on null to avoid settling the promise twice. For example,
     * {type:"floor", floorId:"F2"} yields a Position whose only set field is floorId "F2". A null
     * type reaches the final else and is rejected as "type : null".
     */
    private RenlevexVisiomapView.Position parseLocation(ReadableMap locationMap, Promise promise) {
        RenlevexVisiomapView.Position location = new RenlevexVisiomapView.Position();
        if (!locationMap.hasKey("type")) {
            promise.reject("parameterMissing", "type missing");
            return null;
        }
        String type = locationMap.getString("type");
        if ("global".equals(type)) {
            location.global = true;
        } else {
            if ("place".equals(type)) {
                location.placeId = locationMap.getString("placeId");
            } else if ("floor".equals(type)) {
                location.floorId = locationMap.getString("floorId");
            } else if ("location".equals(type)) {
                // latitude, longitude and altitude are read unconditionally, while accuracy is
                // optional and narrowed from double to float.
                ReadableMap locMap = locationMap.getMap("location");
                Location loc = new Location("telmeno");
                loc.setLatitude(locMap.getDouble("latitude"));
                loc.setLongitude(locMap.getDouble("longitude"));
                loc.setAltitude(locMap.getDouble("altitude"));
                if (locMap.hasKey("accuracy")) {
                    loc.setAccuracy((float)locMap.getDouble("accuracy"));
                }
                location.location = loc;
            } else {
                promise.reject("illegalParameter", "type : " + type);
                return null;
            }
        }
        return location;
    }

    @ReactMethod
    public void computeRoute(ReadableMap routeRequest, Promise promise) {
        if (noView(promise)) return;
        RenlevexVisiomapView.RouteRequest request = new RenlevexVisiomapView.RouteRequest();
        // from is parsed before to, so when both are invalid only the error for from reaches JS.
        request.from = parseLocation(routeRequest.getMap("from"), promise);
        if (request.from == null) return;
        request.to = parseLocation(routeRequest.getMap("to"), promise);
        if (request.to == null) return;
        if (routeRequest.hasKey("excludedAttributes")) {
            List<String> excludedAttributes = new ArrayList<>();
            ReadableArray atts = routeRequest.getArray("excludedAttributes");
            // Null entries are skipped, so the list keeps only the non-null strings in their
            // original order. When the key is absent, excludedAttributes is left unset on the
            // request.
            for (int i = 0; i < atts.size(); i++) {
                if (atts.getString(i) != null) {
                    excludedAttributes.add(atts.getString(i));
                }
            }
            request.excludedAttributes = excludedAttributes;
        }
        INSTANCE.computeRoute(request, promise);
    }

    @NonNull
    @Override
    public String getName() {
        // JS looks this module up by the string returned here.
        return CLASS;
    }

    protected static void sendToJS(RenlevexVisiomapView context, String action) {
        sendToJS(context, action, null);
    }
    /**
     * Wraps a single field into a one-entry map before sending.
     */
    protected static void sendToJS(RenlevexVisiomapView context, String action, String fieldName, String fieldValue) {
        Map<String, Object> map = new HashMap<>();
        map.put(fieldName, fieldValue);
        sendToJS(context, action, map);
    }

    /**
     * Events from a view other than the registered one are dropped; the check compares references.
     * The event carries "action" and, when data is non-null, a "data" map converted by
     * RNMapUtil.toWritableMap.
     */
    protected static void sendToJS(RenlevexVisiomapView context, String action, Map<String, Object> data) {
        if (!(INSTANCE == context)) return;
        WritableMap event = Arguments.createMap();
        event.putString("action", action);
        if (data != null) {
            event.putMap("data", RNMapUtil.toWritableMap(data));
        }
        Log.d(LOG, LOG_PREFIX + "Sending event to js : " + action);
        ((ReactContext) INSTANCE.getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(context.getId(), "onVGEvent", event);
    }

}
