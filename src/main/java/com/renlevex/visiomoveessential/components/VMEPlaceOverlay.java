/*
 * Puts place names and icons onto the 3D map module. The map module, surface view and resource
 * manager are taken from the map-loaded signal, and the other handlers use them without checking,
 * except where a null check is shown. Every map edit is queued on the surface view's event queue
 * instead of running on the signal's thread. A full place load labels every active place; a single
 * update either sets or clears one place; a dataset selection adjusts every map point. A non-empty
 * name takes priority, and an icon is used only when there is no name, the feature flag is on and
 * its texture loads.
 */
package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgPlaceIconDescriptor;
import com.renlevex.libVisioMove.VgPoint;
import com.renlevex.libVisioMove.VgQuery;
import com.renlevex.libVisioMove.VgSizePolicy;
import com.renlevex.libVisioMove.VgSpatialList;
import com.renlevex.visiomoveessential.model.VMEPlace;
import com.renlevex.visiomoveessential.signals.VMEDatasetSelectedSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataUpdatedSignal;
import com.renlevex.visiomoveessential.utils.VMEFeatures;
import com.renlevex.visiomoveessential.utils.VMEPlaceDao;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class VMEPlaceOverlay extends VgAfComponent {
    private VgIMapModule mVgMapModule;
    private VMESurfaceView mVgSurfaceView;
    private VMEResourceManager mResourceManager;

    public VMEPlaceOverlay(final VgAfStateMachine pStateMachine, final JSONObject pJSONObject) throws JSONException {
        super(pStateMachine, pJSONObject);
    }

    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedSignalReceiver extends VgAfSignalHandler<VMEMapLoadedSignal> {
        public void handleSignal(final VMEMapLoadedSignal pSignal) {
            // Cached for the queued map edits below.
            mVgMapModule = pSignal.mVgMapModule;
            mVgSurfaceView = pSignal.mVgSurfaceView;
            mResourceManager = (VMEResourceManager) mStateMachine.getComponent("resourceManager");
        }
    }

    @SignalHandler(signal = VMEPlaceDataUpdatedSignal.class)
    public class PlaceDataUpdatedHandler extends VgAfSignalHandler<VMEPlaceDataUpdatedSignal> {
        public void handleSignal(final VMEPlaceDataUpdatedSignal pSignal) {
            mVgSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    final VMEPlace place = pSignal.mPlace;
                    // A non-empty name or icon sets the overlay; with both null or empty it is
                    // cleared. For example, name "" with icon "cafe" goes to setPlaceOverlay.
                    if ((place.getName() != null && place.getName().length() != 0) ||
                        (place.getIcon() != null && place.getIcon().length() != 0)) {
                        setPlaceOverlay(place);
                    } else {
                        resetPlaceOverlay(place);
                    }
                }
            });
        }
    }
    @SignalHandler(signal = VMEPlaceDataLoadedSignal.class)
    public class PlaceDataLoadedReceiver extends VgAfSignalHandler<VMEPlaceDataLoadedSignal> {
        public void handleSignal(final VMEPlaceDataLoadedSignal pSignal) {
            final VMEPlaceDao placeData = pSignal.mPlaceDao;
            mVgSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // If the place data arrives before the map is loaded, nothing is applied here.
                    if (mVgMapModule == null)
                        return;
                    // Only the store's active IDs are labelled.
                    for (final String placeID : placeData.getActiveIDs()) {
                        final VMEPlace place = placeData.get(placeID);
                        setPlaceOverlay(place);
                    }
                }
            });
        }
    }
    @SignalHandler(signal = VMEDatasetSelectedSignal.class)
    public class DatasetSelectorHandler extends VgAfSignalHandler<VMEDatasetSelectedSignal> {
        public void handleSignal(final VMEDatasetSelectedSignal pSignal) {
            mVgSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (mVgSurfaceView.getApplication() == null) {
                        return;
                    }
                    VgQuery pointQuery = new VgQuery();
                    // Matches every VgPoint object in the engine.
                    pointQuery.where("class", VgQuery.Operator.eEquals, "Vg3DModule::VgPoint");
                    final VgSpatialList pointList = mVgSurfaceView.getApplication().editEngine().execute(pointQuery);
                    for (int ii = 0; ii < pointList.size(); ii++) {
                        VgPoint point = pointList.get(ii).asPoint();
                        // Points whose ID starts with "mapLabel" stop drawing on top.
                        if (point.getID().startsWith("mapLabel")) {
                            point.setDrawOnTop(false);
                        }
                        // With the icon feature on, each point uses the fit-rectangle size policy.
                        if (VMEFeatures.PLACE_ICON_DISPLAY_FEATURE) {
                            point.setSizePolicy(VgSizePolicy.eVgSizePolicyFitRectangle);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        mVgMapModule = null;
        mVgSurfaceView = null;
        mResourceManager = null;
    }

    private void resetPlaceOverlay(VMEPlace pPlace) {
        // Clears both the name and the icon by setting an empty string and an empty descriptor.
        mVgMapModule.setPlaceName(pPlace.getID(), "");
        mVgMapModule.setPlaceIcon(pPlace.getID(), new VgPlaceIconDescriptor());
    }
    private void setPlaceOverlay(final VMEPlace pPlace) {
        if (mVgMapModule != null) {
            // The name wins, so when a place has both a name and an icon, only the name is set.
            if (pPlace.getName() != null && pPlace.getName().length() > 0) {
                mVgMapModule.setPlaceName(pPlace.getID(), pPlace.getName());
            } else if (VMEFeatures.PLACE_ICON_DISPLAY_FEATURE && pPlace.getIcon() != null && pPlace.getIcon().length() > 0) {
                // The texture arrives asynchronously. A null or invalid texture leaves the place
                // unchanged.
                mResourceManager.getTexture(pPlace.getIcon(), new VMEResourceManager.VMETextureReadyCallback() {
                    @Override
                    public void onTextureReady(VgITextureRefPtr pTexture) {
                        if (pTexture != null && pTexture.isValid()) {
                            final VgPlaceIconDescriptor icon = new VgPlaceIconDescriptor();
                            icon.setMIcon(pTexture);
                            // Reads mVgMapModule when the callback runs, not when the request was
                            // made.
                            mVgMapModule.setPlaceIcon(pPlace.getID(), icon);
                        }
                    }
                });
            }
        }
    }
}
