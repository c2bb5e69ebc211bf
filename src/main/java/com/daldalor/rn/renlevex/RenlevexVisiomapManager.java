package com.daldalor.rn.renlevex;

import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class RenlevexVisiomapManager extends SimpleViewManager<RenlevexVisiomapView> {

    private static final String LOG_PREFIX = "RenlevexVisiomapManager: ";
    private static final String CLASS = "RenlevexVisiomapManager";
    private static final String LOG = "Renlevex";

    private static final String REACT_ON_VG_EVENT = "onVGEvent";

    @Override
    public String getName() {
        return RenlevexVisiomapView.class.getSimpleName();
    }

    @NonNull
    @Override
    public RenlevexVisiomapView createViewInstance(ThemedReactContext context) {
        Log.d(LOG, LOG_PREFIX + "Creating RenleVex view");
        RenlevexVisiomapView visiomapView = new RenlevexVisiomapView(context);
        // Every new map view replaces the one that RenlevexModule targets.
        RenlevexModule.setCurrent(visiomapView);
        return visiomapView;
    }

    @Override
    @Nullable
    public Map getExportedCustomDirectEventTypeConstants() {
        // Exposes the native "onVGEvent" event to JS as a prop of the same name.
        return MapBuilder.of(REACT_ON_VG_EVENT, MapBuilder.of("registrationName", REACT_ON_VG_EVENT));
    }

    @ReactProp(name = "mapHash")
    public void setMapHash(RenlevexVisiomapView view, String hash){
        Log.d(LOG, LOG_PREFIX + "Got mapHash from js : " + hash);
        view.setMapHash(hash);
    }

    @ReactProp(name = "poisInfos")
    public void setPoisInfos(RenlevexVisiomapView view, ReadableArray infos){
        Log.d(LOG, LOG_PREFIX + "Got map poisInfos");
        List<RenlevexVisiomapView.PoiInfo> poiInfos = new ArrayList<>();
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                ReadableMap planInfo = infos.getMap(i);
                String color = null;
                if (planInfo.hasKey("color")) {
                    color = planInfo.getString("color");
                }
                String label = null;
                if (planInfo.hasKey("label")) {
                    label = planInfo.getString("label");
                }
                if (color == null && label == null) {
                    Log.e(LOG, LOG_PREFIX + "Unable to update poi '" + planInfo.getString("planId") + "' : no color and no label" );
                } else {
                    poiInfos.add(new RenlevexVisiomapView.PoiInfo(planInfo.getString("planId"), color, label));
                }
            }
        }
        view.setPoisInfos(poiInfos);
    }

    @ReactProp(name = "location")
    public void setLocation(RenlevexVisiomapView view, ReadableMap location){
        // A null map or a missing latitude clears the location. When latitude is present,
        // longitude and altitude must be too.
        if (location != null && location.hasKey("latitude")) {
            Log.d(LOG, LOG_PREFIX + "Got location");
            Location loc = new Location("telmeno");
            loc.setLatitude(location.getDouble("latitude"));
            loc.setLongitude(location.getDouble("longitude"));
            loc.setAltitude(location.getDouble("altitude"));
            if (location.hasKey("accuracy")) {
                loc.setAccuracy((float) location.getDouble("accuracy"));
            }
            view.setLocation(loc);
        } else {
            view.setLocation(null);
        }
    }

    @ReactProp(name = "altitudesMap")
    public void setAltitudesMap(RenlevexVisiomapView view, ReadableArray altitudesMap){
        List<RenlevexVisiomapView.AltitudeMap> altitudesMapList = new ArrayList<>();
        // A null array leaves the view's previous altitude map unchanged instead of clearing it.
        // Every entry needs all four keys.
        if (altitudesMap != null) {
            for (int i = 0; i < altitudesMap.size(); i++) {
                ReadableMap map = altitudesMap.getMap(i);
                altitudesMapList.add(new RenlevexVisiomapView.AltitudeMap(map.getDouble("from"), map.getDouble("to"), map.getString("buildingId"), map.getString("floorId")));
            }
            view.setAltitudesMap(altitudesMapList);
        }
    }

    @ReactProp(name = "selectColor")
    public void setSelectColor(RenlevexVisiomapView view, String color){
        view.setSelectColor(color);
    }

    @ReactProp(name = "placeIds")
    public void setPlaceIds(RenlevexVisiomapView view, ReadableArray placeIdsRA){
        // Null is passed through to the view as null, which is different from an empty list.
        if (placeIdsRA != null) {
            List<String> placeIds = new ArrayList<>();
            int length = placeIdsRA.size();
            for (int i = 0; i < length; i++) {
                placeIds.add(placeIdsRA.getString(i));
            }
            view.setPlaceIds(placeIds);
        } else {
            view.setPlaceIds(null);
        }
    }

    @ReactProp(name = "hideSelectorView")
    public void setHideSelectorView(RenlevexVisiomapView view, boolean hide){
        Log.d(LOG, LOG_PREFIX + "Got hideSelectorView from js : " + (hide ? "true" : "false"));
        view.setHideSelectorView(hide);
    }

}
