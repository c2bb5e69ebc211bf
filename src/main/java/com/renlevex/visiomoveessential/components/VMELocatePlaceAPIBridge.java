package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.interfaces.VMESearchViewInterface;
import com.renlevex.visiomoveessential.model.VMEState;
import com.renlevex.visiomoveessential.signals.VMELocatePlaceFinishSignal;
import com.renlevex.visiomoveessential.signals.VMELocatePlaceRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEMapListenerSignal;
import com.renlevex.visiomoveessential.signals.VMEMapRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceInfoRequestSignal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This component is the API bridge of the search view: it shows the locate place view with a title, like the locate
 * place button does, hides it, and tells the caller's callback which place was chosen.
 */
@Component
public class VMELocatePlaceAPIBridge extends VgAfComponent implements VMESearchViewInterface {
    private VMEMapView mMapView;
    private VMEState mState;
    private SearchViewCallback mCallback;

    public VMELocatePlaceAPIBridge(VgAfStateMachine stateMachine,
            JSONObject jsonObject) throws JSONException {
        super(stateMachine, jsonObject);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @SignalHandler(signal = VMEMapListenerSignal.class)
    public class MapListenerHandler extends VgAfSignalHandler<VMEMapListenerSignal> {
        @Override
        public void handleSignal(VMEMapListenerSignal signal) {
            mMapView = signal.mMapView;
        }
    }

    @SignalHandler(signal = VgAfStateSignal.class)
    public class StateHandler extends VgAfSignalHandler<VgAfStateSignal> {
        @Override
        public void handleSignal(VgAfStateSignal signal) {
            mState = (VMEState) signal.mNewState;
        }
    }

    @SignalHandler(signal = VMELocatePlaceFinishSignal.class)
    public class LocatePlaceFinishHandler extends VgAfSignalHandler<VMELocatePlaceFinishSignal> {
        @Override
        public void handleSignal(VMELocatePlaceFinishSignal signal) {
            if (mId.equals(signal.mReceiverId)) {
                SearchViewCallback callback = mCallback;
                mCallback = null;
                if (signal.mPlaceId != null && !signal.mPlaceId.isEmpty()) {
                    mStateMachine.sendBroadcast(new VMEPlaceInfoRequestSignal(signal.mPlaceId, null));
                } else {
                    mStateMachine.sendBroadcast(new VMEMapRequestSignal());
                }
                if (callback != null) {
                    callback.searchViewDidSelectPlace(mMapView, signal.mPlaceId);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.renlevex.visiomoveessential.interfaces.VMESearchViewInterface#showSearchViewWithTitle(
     * java.lang.String, com.renlevex.visiomoveessential.interfaces.VMESearchViewInterface.SearchViewCallback)
     */
    @Override
    public void showSearchViewWithTitle(String destination, SearchViewCallback callback) {
        if (destination != null && !destination.isEmpty()) {
            // The search view can be opened where the locate place button is: on the map and its place info.
            if (VMEState.MAP == mState || VMEState.PLACE_INFO == mState) {
                mCallback = callback;
                mStateMachine.sendBroadcast(new VMELocatePlaceRequestSignal(mId, destination));
            }
        } else if (VMEState.LOCATE_PLACE == mState) {
            mStateMachine.sendBroadcast(new VMELocatePlaceFinishSignal(mId, null));
        }
    }
}
