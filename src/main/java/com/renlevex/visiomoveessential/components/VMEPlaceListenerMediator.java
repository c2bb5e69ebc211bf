package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.interfaces.VMEMapListener;
import com.renlevex.visiomoveessential.interfaces.VMEPlaceListener;
import com.renlevex.visiomoveessential.signals.VMEDidSelectPlaceReplySignal;
import com.renlevex.visiomoveessential.signals.VMEDidSelectPlaceSignal;
import com.renlevex.visiomoveessential.signals.VMEMapListenerSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceListenerSignal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This component hands the {@link VMEPlaceListener} and the {@link VMEMapListener} set on the {@link VMEMapView} the
 * place selections, and replies to each selection whether either consumed it (then no place info is displayed).
 */
@Component
public class VMEPlaceListenerMediator extends VgAfComponent {

  private VMEPlaceListener mPlaceListener;
  private VMEMapView       mMapView;
  private VMEMapListener   mMapListener;

  public VMEPlaceListenerMediator(VgAfStateMachine pStateMachine,
      JSONObject pComponentDefinition) throws JSONException {
    super(pStateMachine, pComponentDefinition);
  }

  @Override
  public void dispose() {
    super.dispose();
  }

  @SignalHandler(signal = VMEDidSelectPlaceSignal.class)
  public class DidSelectPlaceHandler extends VgAfSignalHandler<VMEDidSelectPlaceSignal> {
    @Override
    public void handleSignal(VMEDidSelectPlaceSignal pSignal) {
      boolean lConsumed = mPlaceListener != null
          && mPlaceListener.mapDidSelectPlace(mMapView, pSignal.mPlaceID, pSignal.mPosition);
      lConsumed |= mMapListener != null
          && mMapListener.mapDidSelectPlace(mMapView, pSignal.mPlaceID, pSignal.mPosition);
      mStateMachine.sendBroadcast(
          new VMEDidSelectPlaceReplySignal(lConsumed, pSignal.mPlaceID, pSignal.mPosition));
    }
  }

  @SignalHandler(signal = VMEPlaceListenerSignal.class)
  public class PlaceListenerHandler extends VgAfSignalHandler<VMEPlaceListenerSignal> {
    @Override
    public void handleSignal(VMEPlaceListenerSignal pSignal) {
      mMapView = pSignal.mMapView;
      mPlaceListener = pSignal.mPlaceListener;
    }
  }

  @SignalHandler(signal = VMEMapListenerSignal.class)
  public class MapListenerHandler extends VgAfSignalHandler<VMEMapListenerSignal> {
    @Override
    public void handleSignal(VMEMapListenerSignal pSignal) {
      mMapView = pSignal.mMapView;
      mMapListener = pSignal.mMapListener;
    }
  }

}
