package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIPlaceListener;
import com.renlevex.libVisioMove.VgIPlaceListenerRefPtr;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.visiomoveessential.interfaces.VMEMapInterface;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.model.VMEViewMode;
import com.renlevex.visiomoveessential.signals.VMEExploreRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceInfoRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEPositionUtilsReadySignal;
import com.renlevex.visiomoveessential.utils.VMEPoiDao;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This component's role is to create the place listener so that when a place is selected in VisioMove's engine,
 * the place information can be fetched locally and sent to the rest of the application so that they can react to
 * the place selection.
 */
@SuppressWarnings("unused")
@Component
public class VMEPlaceSelectedDispatcher extends VgAfComponent {

    private static final String TAG = "VisioMoveEssential";
    private static final boolean DEBUG = false;
    private VMEVenueLayout mVenueLayout;
    private VMESurfaceView mSurfaceView;
    private VgIMapModule mVgMapModule;
    private VgIPlaceListenerRefPtr mPlaceListener;
    private VMEPoiDao mPoiDao;
    private VMEPositionUtils mPositionUtils;

    /**
     * This constructor is part of the VgAfComponent's API.
     */
    public VMEPlaceSelectedDispatcher(VgAfStateMachine stateMachine, JSONObject attributes)
            throws JSONException {
        super(stateMachine, attributes);
    }

    /**
     * Each signal handler calls this. The listener is built only once all five dependencies have
     * arrived, whatever order their signals come in.
     */
    private void createAndAddPlaceListenerIfReady() {
        if (isReadyToCreatePlaceListener()) {
            createAndAddPlaceListener();
        }
    }

    private boolean isReadyToCreatePlaceListener() {
        return mVenueLayout != null && mPoiDao != null && mSurfaceView != null && mVgMapModule != null
                && mPositionUtils != null;
    }

    void createAndAddPlaceListener() {
        // The listener is created and registered on the rendering thread's event queue.
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // The check runs inside the queued task, so a later call that queues another task
                // does not register a second listener once one exists.
                if (mPlaceListener == null) {
                    mPlaceListener = new VgIPlaceListenerRefPtr(new PlaceListener());
                    mVgMapModule.addListener(mPlaceListener);
                }
            }
        });
    }

    @Override
    public void dispose() {
        super.dispose();
        // Removal happens only when a listener was created and its reference is still valid. The
        // references are cleared afterwards so the module and view are not kept alive.
        if (mPlaceListener != null && mPlaceListener.isValid()) {
            mVgMapModule.removeListener(mPlaceListener);
            mPlaceListener = null;
        }
        mVgMapModule = null;
        mSurfaceView = null;
    }

    @SuppressWarnings("unused")
    @SignalHandler(signal = VMEPositionUtilsReadySignal.class)
    public class PositionUtilsReadyHandler extends VgAfSignalHandler<VMEPositionUtilsReadySignal> {

        @Override
        public void handleSignal(VMEPositionUtilsReadySignal signal) {
            // This is one of the five values that isReadyToCreatePlaceListener waits for.
            mPositionUtils = signal.mPositionUtils;
            createAndAddPlaceListenerIfReady();
        }

    }

    /**
     * Signal receiver that is notified when the parameters for the map application have been loaded.
     * The venue layout is needed to tell whether a selected place is a building.
     */
    @SuppressWarnings("unused")
    @SignalHandler(signal = VMEParametersLoadedSignal.class)
    public class ParametersLoadedReceiver extends VgAfSignalHandler<VMEParametersLoadedSignal> {

        @Override
        public void handleSignal(final VMEParametersLoadedSignal parametersLoadedSignal) {
            mVenueLayout = parametersLoadedSignal.mVenueLayout;
            createAndAddPlaceListenerIfReady();
        }
    }

    /**
     * Signal receiver that is notified when the place data has been loaded.
     */
    @SuppressWarnings("unused")
    @SignalHandler(signal = VMEPlaceDataLoadedSignal.class)
    public class PlaceDataLoadedHandler extends VgAfSignalHandler<VMEPlaceDataLoadedSignal> {

        @Override
        public void handleSignal(final VMEPlaceDataLoadedSignal placeDataLoadedSignal) {
            mPoiDao = placeDataLoadedSignal.mPoiDao;
            createAndAddPlaceListenerIfReady();
        }
    }

    /**
     * Signal receiver that is notified when the map has been loaded.
     */
    @SuppressWarnings("unused")
    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedSignalReceiver extends VgAfSignalHandler<VMEMapLoadedSignal> {
        @Override
        public void handleSignal(final VMEMapLoadedSignal mapLoadedSignal) {
            mSurfaceView = mapLoadedSignal.mVgSurfaceView;
            mVgMapModule = mapLoadedSignal.mVgMapModule;
            createAndAddPlaceListenerIfReady();
        }
    }

    /*
    Place listener that turns a place selection into an explore or place info request on the state machine.
     */
    private class PlaceListener extends VgIPlaceListener {

        @Override
        public void notifyPlaceSelected(VgIApplication application, final String pId,
                                        final VgPosition vgPosition) {

            // The lookup and position conversion happen here, before posting, using the layer name
            // of the selected place's POI. An id with no POI entry leaves placePosition null.
            final VgPOIDescriptor poi = mPoiDao.get(pId);
            final VMEPosition placePosition;
            if (poi != null) {
                placePosition = mPositionUtils.convertVgPosition(vgPosition, poi.getMLayerName());
            } else {
                placePosition = null;
            }

            // The choice of request and the broadcast go through the state machine's queue rather
            // than running inside the engine's listener callback.
            mStateMachine.post(new Runnable() {
                @Override
                public void run() {
                    // A building id always wins: it produces an explore request even when a POI
                    // exists. Other places need a converted position to get an info request. With
                    // neither, nothing is sent.
                    if (mVenueLayout.mBuildings.containsKey(pId)) {
                        // Selected place is a building so we create a request to explore it.
                        VMEMapInterface.CameraUpdate cameraUpdate = new VMEMapInterface.CameraUpdate.Builder()
                                .setTargets(Arrays.asList(pId))
                                .setViewMode(VMEViewMode.FLOOR)
                                .setHeading(VMEMapInterface.CameraHeading.newPlaceID(pId)).build();

                        VMEExploreRequestSignal exploreSignal = new VMEExploreRequestSignal(cameraUpdate, true);
                        mStateMachine.sendBroadcast(exploreSignal);
                    } else if (placePosition != null) {
                        mStateMachine.sendBroadcast(new VMEPlaceInfoRequestSignal(pId, placePosition));
                    }
                }
            });
        }

        @Override
        public void notifyMapDatabaseLoaded(VgIApplication application) {
            // We do nothing on this event.
        }
    }
}
