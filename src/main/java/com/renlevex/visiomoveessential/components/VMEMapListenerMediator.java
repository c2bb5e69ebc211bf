package com.renlevex.visiomoveessential.components;

import android.os.Handler;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.interfaces.VMEMapListener;
import com.renlevex.visiomoveessential.model.VMESceneContext;
import com.renlevex.visiomoveessential.model.VMEState;
import com.renlevex.visiomoveessential.model.VMEViewMode;
import com.renlevex.visiomoveessential.signals.VMEExploreSignal;
import com.renlevex.visiomoveessential.signals.VMEMapListenerSignal;
import com.renlevex.visiomoveessential.signals.VMEMapReadyForPlaceUpdateSignal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This component hands the {@link VMEMapListener} set on the {@link VMEMapView} the events it is for: a change of
 * the explored scene (building, floor) or view mode, and the deprecated map loaded and ready for place update
 * events. The reply to the place update request is left to {@link VMELifeCycleListenerMediator}.
 */
@Component
public class VMEMapListenerMediator extends VgAfComponent {

  private VMEMapListener  mMapListener;
  private VMEMapView      mMapView;
  private VMESceneContext mScene;
  private VMEViewMode     mViewMode;

  public VMEMapListenerMediator(VgAfStateMachine pStateMachine,
      JSONObject pComponentDefinition) throws JSONException {
    super(pStateMachine, pComponentDefinition);
  }

  @Override
  public void dispose() {
    super.dispose();
  }

  private void notifyMapDidLoadAsync() {
    Handler lHandler = new Handler(mStateMachine.getContext().getMainLooper());
    lHandler.post(new Runnable() {
      @Override
      public void run() {
        if (mMapListener != null) {
          mMapListener.mapDidLoad(mMapView);
        }
      }
    });
  }

  @SignalHandler(signal = VMEExploreSignal.class)
  public class ExploreHandler extends VgAfSignalHandler<VMEExploreSignal> {
    @Override
    public void handleSignal(VMEExploreSignal pSignal) {
      // Explore is sent for each camera move: only a new scene or view mode is an update of the scene.
      if (mScene != null && mScene.equals(pSignal.mScene) && mViewMode == pSignal.mViewMode) {
        return;
      }
      mScene = pSignal.mScene;
      mViewMode = pSignal.mViewMode;
      if (mMapListener != null) {
        mMapListener.mapSceneDidUpdate(mMapView, mScene, mViewMode);
      }
    }
  }

  @SignalHandler(signal = VgAfStateSignal.class)
  public class StateHandler extends VgAfSignalHandler<VgAfStateSignal> {
    @Override
    public void handleSignal(VgAfStateSignal pSignal) {
      if (VMEState.SELECT_DATASET == pSignal.mNewState) {
        notifyMapDidLoadAsync();
      }
    }
  }

  @SignalHandler(signal = VMEMapReadyForPlaceUpdateSignal.class)
  public class MapReadyForPlaceUpdateHandler
      extends VgAfSignalHandler<VMEMapReadyForPlaceUpdateSignal> {
    @Override
    public void handleSignal(VMEMapReadyForPlaceUpdateSignal pSignal) {
      if (mMapListener != null) {
        mMapListener.mapReadyForPlaceUpdate(mMapView);
      }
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
