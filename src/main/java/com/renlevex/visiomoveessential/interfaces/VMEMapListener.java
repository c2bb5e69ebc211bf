package com.renlevex.visiomoveessential.interfaces;

import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.model.VMESceneContext;
import com.renlevex.visiomoveessential.model.VMEViewMode;

/**
 * A listener class for events on the MapView.
 */
public abstract class VMEMapListener {

    /**
     * Called by the system when the scene has been loaded and is ready, just before the first rendering call.
     * @param mapView The map view that has been loaded.
     */
    @Deprecated
    public void mapDidLoad(VMEMapView mapView){

    }

    /**
     * This function is called when a place selection has been made on the map. It happens on a tap or
     * click on the map.
     * @param mapView The map view on which the selection has been made.
     * @param placeID The ID of the selected place.
     * @param position The position where the selection has been made on the map. May be nil.
     * @return YES and the selection will not be sent to the feature manager, which avoids the
     * feature manager to make a selection on a place. If it returns NO, the selection procedure
     * continues, the place or label manager will try to check if one ID match and then the feature manager.
     */
    @Deprecated
    public boolean mapDidSelectPlace(VMEMapView mapView, String placeID, VMEPosition position){
        // The default of false lets the selection go on to the place, label and feature managers.
        return false;
    }

    /**
     * Called by the system when the place manager has computed its data and the places are available.<br/>
     * @param mapView The map view that is ready for place update.<br/>
     */
    @Deprecated
    public void mapReadyForPlaceUpdate(VMEMapView mapView){

    }

    /**
     * Called when the map scene has been updated.
     * @param mapView The map view whose scene is to be updated.
     * @param sceneContext the new scene context.
     * @param viewMode the new view mode.
     */
    public void mapSceneDidUpdate(VMEMapView mapView, VMESceneContext sceneContext,
                                  VMEViewMode viewMode){

    }
}
