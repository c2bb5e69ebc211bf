/*
 * Relays state-machine events to one registered lifecycle listener. The listener and map view
 * arrive through a listener signal. Place-info and route-request signals only cache their place ID
 * and route result, which are passed along on later state changes. State changes are posted to the
 * main looper. The map-ready signal calls the listener directly and always broadcasts a reply.
 */
package com.renlevex.visiomoveessential.components;

import android.os.Handler;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.interfaces.VMELifeCycleListener;
import com.renlevex.visiomoveessential.model.VMEState;
import com.renlevex.visiomoveessential.signals.VMELifeCycleListenerSignal;
import com.renlevex.visiomoveessential.signals.VMEMapReadyForPlaceUpdateReplySignal;
import com.renlevex.visiomoveessential.signals.VMEMapReadyForPlaceUpdateSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceInfoSignal;
import com.renlevex.visiomoveessential.signals.VMERouteRequestSignal;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class VMELifeCycleListenerMediator extends VgAfComponent {

  /**
   * Stays null until a lifecycle listener signal arrives; until then, state and map-ready signals
   * make no listener calls.
   */
  private VMELifeCycleListener                 mLifeCycleListener;
  private VMEMapView                           mMapView;
  private String                               mPlaceInfoPlaceID;
  private VMEComputeRouteInterface.RouteResult mRouteResult;

  public VMELifeCycleListenerMediator(VgAfStateMachine pStateMachine,
      JSONObject pComponentDefinition) throws JSONException {
    super(pStateMachine, pComponentDefinition);
  }

  /**
   * Maps the new state to a single callback; states not listed here produce no call. The cached
   * place ID and route result are read when the posted runnable runs, not when the state signal
   * arrived.
   */
  private void notifyLifeCycleListener(VMEState pCurrentState) {

    if (VMEState.SELECT_DATASET == pCurrentState) {
      mLifeCycleListener.mapDidLoad(mMapView);
    } else if (VMEState.MAP == pCurrentState) {
      mLifeCycleListener.mapDidGainFocus(mMapView);
    } else if (VMEState.ROUTE == pCurrentState) {
      mLifeCycleListener.mapDidDisplayRoute(mMapView, mRouteResult);
    } else if (VMEState.PLACE_INFO == pCurrentState) {
      mLifeCycleListener.mapDidDisplayPlaceInfo(mMapView, mPlaceInfoPlaceID);
    } else if (VMEState.LOCATE_PLACE == pCurrentState) {
      mLifeCycleListener.mapDidDisplaySearch(mMapView);
    } else if (VMEState.ROUTE_SETUP == pCurrentState) {
      mLifeCycleListener.mapDidDisplayRouteSetup(mMapView);
    }
  }

  private void notifyLifeCycleListenerAsync(final VMEState pState) {
    // A handler on the context's main looper makes the callbacks run on the UI thread, whatever
    // thread delivered the signal; the callback runs only after the current main-thread message
    // finishes.
    Handler lHandler = new Handler(mStateMachine.getContext().getMainLooper());
    lHandler.post(new Runnable() {
      @Override
      public void run() {
        notifyLifeCycleListener(pState);
      }
    });
  }

  @SignalHandler(signal = VMEPlaceInfoSignal.class)
  public class PlaceInfoHandler extends VgAfSignalHandler<VMEPlaceInfoSignal> {
    @Override
    public void handleSignal(VMEPlaceInfoSignal pSignal) {
      // Only stored here; the listener receives it at the next PLACE_INFO state change.
      mPlaceInfoPlaceID = pSignal.mPlaceID;
    }
  }

  @SignalHandler(signal = VMERouteRequestSignal.class)
  public class RouteRequestHandler extends VgAfSignalHandler<VMERouteRequestSignal> {
    @Override
    public void handleSignal(VMERouteRequestSignal pSignal) {
      // Kept for the ROUTE callback; it stays set until the next route request replaces it.
      mRouteResult = pSignal.mRouteResult;
    }
  }

  @SignalHandler(signal = VgAfStateSignal.class)
  public class StateHandler extends VgAfSignalHandler<VgAfStateSignal> {
    @Override
    public void handleSignal(VgAfStateSignal pSignal) {
      if (mLifeCycleListener != null) {
        // The cast treats every new state of this machine as a VMEState; any other state type
        // would raise a ClassCastException.
        notifyLifeCycleListenerAsync((VMEState) pSignal.mNewState);
      }
    }
  }

  @SignalHandler(signal = VMEMapReadyForPlaceUpdateSignal.class)
  public class MapReadyForPlaceUpdateHandler
      extends VgAfSignalHandler<VMEMapReadyForPlaceUpdateSignal> {
    @Override
    public void handleSignal(VMEMapReadyForPlaceUpdateSignal pSignal) {
      if (mLifeCycleListener != null) {
        // These two calls run synchronously on the signal's thread, unlike the posted state
        // callbacks.
        mLifeCycleListener.mapReadyForPlaceUpdate(mMapView);
        mLifeCycleListener.mapDidInitializeEngine(mMapView);
      }
      // The reply is broadcast whether or not a listener is registered.
      mStateMachine.sendBroadcast(new VMEMapReadyForPlaceUpdateReplySignal());
    }
  }

  @SignalHandler(signal = VMELifeCycleListenerSignal.class)
  public class LifeCycleListenerHandler extends VgAfSignalHandler<VMELifeCycleListenerSignal> {
    @Override
    public void handleSignal(VMELifeCycleListenerSignal pSignal) {
      // Each signal replaces both the map view and the listener, so only the latest registration
      // receives callbacks.
      mMapView = pSignal.mMapView;
      mLifeCycleListener = pSignal.mLifeCycleListener;
    }
  }

}
