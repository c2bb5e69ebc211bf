package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.model.VMELocation;
import com.renlevex.visiomoveessential.signals.VMEComputeRouteFinishSignal;
import com.renlevex.visiomoveessential.signals.VMEComputeRouteRequestSignal;
import com.renlevex.visiomoveessential.signals.VMELocationDataSignal;
import com.renlevex.visiomoveessential.signals.VMERouteSetupFinishSignal;
import com.renlevex.visiomoveessential.signals.VMERouteSetupRequestSignal;
import com.renlevex.visiomoveessential.signals.VMERouteSetupViewFinishSignal;
import com.renlevex.visiomoveessential.signals.VMERouteSetupViewRequestSignal;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The VisioMoveEssential Route Setup Controller.
 */
@Component
public class VMERouteSetupController extends VgAfComponent
{
  /**
   * Latest user location; stays null until the first location signal.
   */
  private VMELocation mLocation;
  /**
   * Id of the component that asked for the setup. It is put into every VMERouteSetupFinishSignal
   * so the requester can match the reply, while mId marks this component's own requests.
   */
  private UUID mReceiverId;

  /**
   * The Route Setup Controller Constructor.
   *
   * @param pOwner The state machine
   * @param pJsonObject JSONObject used to configure static Instance Id, Policy and Inputs
   * @throws JSONException if a mandatory field is missing or cannot be read from the JSONObject
   */
  public VMERouteSetupController(VgAfStateMachine pOwner, JSONObject pJsonObject) throws JSONException
  {
    super(pOwner, pJsonObject);
  }

  /**
   * LocationData handler. Stores the latest user location.
   */
  @SignalHandler(signal=VMELocationDataSignal.class)
  public class LocationDataHandler extends VgAfSignalHandler<VMELocationDataSignal>
  {
    @Override
    public void handleSignal(VMELocationDataSignal pAbstractSignal)
    {
      mLocation = pAbstractSignal.mLocation;
    }
  }

  /**
   * ComputeRouteFinish Handler.
   */
  @SignalHandler(signal=VMEComputeRouteFinishSignal.class)
  public class ComputeRouteFinishHandler extends VgAfSignalHandler<VMEComputeRouteFinishSignal>
  {
    @Override
    public void handleSignal(VMEComputeRouteFinishSignal pAbstractSignal)
    {
      // Only computations requested by this component are answered. VMERouteController receives
      // the same signal for its recomputes.
      if (pAbstractSignal.mReceiverId != null && pAbstractSignal.mReceiverId.equals(mId)){
        AbstractSignal lRouteCreationApproved;
        if (pAbstractSignal.mVgRoute != null && pAbstractSignal.mVgRoute.isValid()){
          lRouteCreationApproved = new VMERouteSetupFinishSignal(mReceiverId, pAbstractSignal.mOriginalRouteRequest, pAbstractSignal.mVgRoute);
          mStateMachine.sendBroadcast(lRouteCreationApproved);
        }
        else {
          // A problem occurred while recreating the route. Open the route setup popup to set the possible Origin point.
          lRouteCreationApproved = new VMERouteSetupViewRequestSignal(mId, pAbstractSignal.mOriginalRouteRequest);
          // On failure the user is asked through the setup popup, with the same route request.
          mStateMachine.sendBroadcast(lRouteCreationApproved);
        }
      }
    }
  }

  /**
   * RouteSetupViewFinish Handler. Since the RouteSetup is completed by the user, the Route is already created.
   */
  @SignalHandler(signal=VMERouteSetupViewFinishSignal.class)
  public class RouteSetupViewFinishHandler extends VgAfSignalHandler<VMERouteSetupViewFinishSignal>
  {
    @Override
    public void handleSignal(VMERouteSetupViewFinishSignal pAbstractSignal)
    {
      // Only replies to setup views opened by this component.
      if (pAbstractSignal.mReceiverId != null && pAbstractSignal.mReceiverId.equals(mId)){
        // Send a VMERouteSetupFinishSignal.
        VMERouteSetupFinishSignal lRouteSetupFinish = new VMERouteSetupFinishSignal(mReceiverId, pAbstractSignal.mRouteRequest,
            pAbstractSignal.mVgRoute != null ? pAbstractSignal.mVgRoute : VgIRouteRefPtr.getNull());
        // A missing route is replaced by a null ref ptr, so receivers always get a holder object.
        mStateMachine.sendBroadcast(lRouteSetupFinish);
      }
    }
  }

  /**
   * RouteSetupRequest Handler. Creates the route setup request in order to allow the computation.
   */
  @SignalHandler(signal=VMERouteSetupRequestSignal.class)
  public class RouteSetupRequestHandler extends VgAfSignalHandler<VMERouteSetupRequestSignal>
  {
    @Override
    public void handleSignal(VMERouteSetupRequestSignal pAbstractSignal)
    {
      // Overwritten by every setup request; finish signals go to the most recent requester.
      mReceiverId = pAbstractSignal.mReceiverId;
      // The route request of the incoming signal is used to compute the new route.
      VMEComputeRouteInterface.RouteRequest lRouteRequest = pAbstractSignal.mRouteRequest;
      // The origin is filled from the stored location only when the request has none and a
      // location is known. With an explicit origin, or with no location yet, the popup is shown
      // instead. The compute request carries no callback.
      AbstractSignal newSignal;
      // Check my myLocation and the current origin of the routeRequest
      if (mLocation != null && lRouteRequest.getOrigin() == null){
          // Update the orign of the route request
          lRouteRequest.setOrigin(mLocation.getPosition());
          // Create the request signal to the computeControlller
          newSignal = new VMEComputeRouteRequestSignal(mId, lRouteRequest, null);
      }
      else{
        // Create the VMERouteSetupViewRequestSignal to create the RouteSetup Popup in order to ask it to the user.
        newSignal = new VMERouteSetupViewRequestSignal(mId, lRouteRequest);
      }

      mStateMachine.sendBroadcast(newSignal);
    }
  }
}
