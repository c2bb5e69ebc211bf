package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgManeuverType;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.model.VMEAppParams;
import com.renlevex.visiomoveessential.model.VMELocation;
import com.renlevex.visiomoveessential.model.VMEState;
import com.renlevex.visiomoveessential.signals.VMEComputeRouteFinishSignal;
import com.renlevex.visiomoveessential.signals.VMEComputeRouteRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEInstructionSignal;
import com.renlevex.visiomoveessential.signals.VMELocationDataSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEMapRequestSignal;
import com.renlevex.visiomoveessential.signals.VMENavigationSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMERouteRequestSignal;
import com.renlevex.visiomoveessential.utils.VMENavigationUtils;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The VisioMoveEssential Route Controller.
 */
@Component
public class VMERouteController extends VgAfComponent
{
  // Debug tools
  private final static String TAG = "VisioMoveEssential";
  private final static boolean DEBUG = false;

  private VMEAppParams mAppParams;
  private VgIRouteRefPtr mVgRoute = VgIRouteRefPtr.getNull();
  private VgINavigationRefPtr mVgNavigation = VgINavigationRefPtr.getNull();
  private VMEComputeRouteInterface.RouteRequest mRouteRequest;
  private VMESurfaceView mVgSurfaceView;
  /**
   * Starts true, so lost detection stays off until the first VMENavigationSignal. It is set true
   * again while a recompute is pending.
   */
  private boolean mIsWaitingForNavigation = true;
  /**
   * True only while the state machine is in VMEState.ROUTE; every other state turns lost detection
   * off.
   */
  private boolean mIsRecomputeRouteForStateEnabled = false;

  /**
   * Destination indices of waypoints already passed. The list is rebuilt on every instruction
   * signal and read only under the component lock.
   */
  private List<Object> mPassedDestinationIndices;

  /**
   * Failure is ignored here. The route result is acted on in ComputeRouteFinishHandler, which
   * matches the signal's receiver against mId.
   */
  private VMEComputeRouteInterface.ComputeRouteCallback mRouteCallback =
      new VMEComputeRouteInterface.ComputeRouteCallback()
      {

    @Override
    public void computeRouteDidFail(VMEMapView pMapView, VMEComputeRouteInterface.RouteRequest pRouteRequest,
        String pErrorString)
    {
    }

    @Override
    public boolean computeRouteDidFinish(VMEMapView pMapView, VMEComputeRouteInterface.RouteRequest pRouteRequest,
        VMEComputeRouteInterface.RouteResult pResult)
    {
      return true;
    }
  };

  /**
   * The Route Controller Constructor.
   *
   * @param pOwner  The state machine
   * @param pJsonObject JSONObject used to configure static Instance Id, Policy and Inputs
   * @throws JSONException if a mandatory field is missing or cannot be read from the JSONObject
   */
  public VMERouteController(VgAfStateMachine pOwner, JSONObject pJsonObject) throws JSONException
  {
    super(pOwner, pJsonObject);
    mPassedDestinationIndices = new LinkedList<>();
  }

  /**
   * Runs on the GL thread, queued by LocationDataHandler. It locks the same monitor as
   * setNavigation, setRouteRequest and InstructionHandler, so the navigation, the route request
   * and the passed indices cannot be replaced while the check runs. It needs mAppParams from
   * VMEParametersLoadedSignal.
   */
  private void requestRecomputeRouteIfLostInThreadGL(VMELocation pCurrentLocation)
  {
    synchronized (VMERouteController.this) {
      if ( mRouteRequest != null && mVgNavigation != null && mVgNavigation.isValid() &&
          mRouteRequest != null &&
          !mIsWaitingForNavigation &&
          mIsRecomputeRouteForStateEnabled ){

        // Distance of the current navigation from its route. It is compared against the same
        // threshold as the location accuracy below.
        double lDistanceFromRoute = mVgNavigation.getDistanceFromRoute();

        // A zero threshold turns lost detection off. With a threshold of 10, a distance of 15 and
        // an accuracy of 5 trigger a recompute. An accuracy of 12 does not, because the fix is
        // coarser than the threshold. Setting mIsWaitingForNavigation blocks further recomputes
        // until a new navigation arrives or the computation fails.
        if (0 != mAppParams.mRoutingParams.mRecomputeWhenLostDistance &&
            // The distance is > min distance
            lDistanceFromRoute > mAppParams.mRoutingParams.mRecomputeWhenLostDistance &&
            // And the Accuracy is < min distance
            pCurrentLocation.getAccuracy() < mAppParams.mRoutingParams.mRecomputeWhenLostDistance){

          // A Recompute route is already ongoing.
          mIsWaitingForNavigation = true;

          //New route to Recompute!

          // Update the current origin:
          mRouteRequest.setOrigin(pCurrentLocation.getPosition());

          // "Clean" the remaining destinations: Remove the selectedDestinations already passed!
          List<Object> lRemainingDestinations = new LinkedList<>();
          // The count is read before the request is cleared. For destinations A, B, C with passed
          // index 0, the new list is B, C, in their original order.
          long lNumDestinations = mRouteRequest.getDestinations().size();
          for (long i = 0; i < lNumDestinations; i++) {
            // Add to destinations only the one not passed yet!
            if (!mPassedDestinationIndices.contains(i)) {
              lRemainingDestinations.add(mRouteRequest.getDestinations().get((int) i));
            }
          }

          // Clean
          mRouteRequest.removeAllDestinations();

          // New
          mRouteRequest.addDestinations(lRemainingDestinations);

          // Request a new route computation
          VMEComputeRouteRequestSignal lRouteInitRequest = new VMEComputeRouteRequestSignal(mId, mRouteRequest, mRouteCallback);
          // mRouteRequest is changed in place and sent as is. After a failed computation it keeps
          // the new origin and the reduced destinations.
          mStateMachine.sendBroadcast(lRouteInitRequest);
        }
      }
    }

  }

  /**
   * Route computation finished handler.
   * Forwards a valid recomputed route as a route request, otherwise allows another lost detection.
   */
  @SignalHandler(signal=VMEComputeRouteFinishSignal.class)
  public class ComputeRouteFinishHandler extends VgAfSignalHandler<VMEComputeRouteFinishSignal>
  {
    @Override
    public void handleSignal(VMEComputeRouteFinishSignal pAbstractSignal)
    {
      // Only computations requested with this component's id are handled. Other components receive
      // the same finish signal.
      if (pAbstractSignal.mReceiverId != null && pAbstractSignal.mReceiverId.equals(mId)){
        if (pAbstractSignal.mVgRoute != null && pAbstractSignal.mVgRoute.isValid()){
          // The rebroadcast also reaches RouteRequestHandler here, which stores the new route and
          // request. The waiting flag stays set until the navigation signal.
          VMERouteRequestSignal lRouteSetupFinish = new VMERouteRequestSignal(pAbstractSignal.mOriginalRouteRequest, pAbstractSignal.mVgRoute);
          mStateMachine.sendBroadcast(lRouteSetupFinish);
        }
        else{
          // Reset the flag in order to make another lost detection
          mIsWaitingForNavigation = false;
        }
      }
    }
  }

  /**
   * InstructionHandler
   *
   * Store the Waypoints indices if they get passed. These index are used in case that a recompute route is requested, in order to
   * to not requiest to pass again the Waypoint
   */
  @SignalHandler(signal = VMEInstructionSignal.class)
  public class InstructionHandler extends VgAfSignalHandler<VMEInstructionSignal>
  {
    @Override
    public void handleSignal(VMEInstructionSignal pAbstractSignal)
    {
      // Cleared and rebuilt from scratch, so the list reflects only the current navigation and the
      // signal's instruction index.
      synchronized (VMERouteController.this) {
        // Clear passedDestinationIndices
        mPassedDestinationIndices.clear();

        if (null != mVgNavigation && mVgNavigation.isValid()) {
          // Keep the Waypoint destination indices in order
          for (long i = 0; i < mVgNavigation.getNumInstructions(); i++) {
            VgINavigationInstructionConstRefPtr lInstruction = mVgNavigation.getInstruction(i);
            // Waypoint instructions up to and including the current index. With waypoints at
            // instructions 2 and 5 and current index 3, only instruction 2's destination is
            // recorded.
            if (lInstruction != null && lInstruction.isValid() && i <= pAbstractSignal.mInstructionIndex &&
                // Only instructions whose corrected maneuver type is a waypoint are kept.
                VMENavigationUtils.correctManeuverType(mVgNavigation, (int) i) == VgManeuverType.eVgManeuverTypeWaypoint){

              mPassedDestinationIndices.add(lInstruction.getDestinationIndex());
            }
          }
        }
      }
    }
  }

  /**
   * StateHandler. The lost detection is enabled only in the Route state.
   */
  @SignalHandler(signal=VgAfStateSignal.class)
  public class StateHandler extends VgAfSignalHandler<VgAfStateSignal>
  {
    @Override
    public void handleSignal(VgAfStateSignal pAbstractSignal)
    {
      mIsRecomputeRouteForStateEnabled = pAbstractSignal.mNewState == VMEState.ROUTE;
    }
  }

  /**
   * LocationDataHandler
   *
   * Check if the user is lost always when a new position is available, only if the Route is present.
   * To perform this check (that consists on compute the distance) the Engine must be running, thus
   * this method will be executed in ThreadGL. Effectively when a position is incoming, a queueEvent is turned
   * into the ThreadGL in which the check is performed.
   */
  @SignalHandler(signal=VMELocationDataSignal.class)
  public class LocationDataHandler extends VgAfSignalHandler<VMELocationDataSignal>
  {
    @Override
    public void handleSignal(VMELocationDataSignal pAbstractSignal)
    {
      if (pAbstractSignal.mLocation != null ) {
        // The queued Runnable captures this new instance instead of the signal's own location
        // object.
        final VMELocation lLocationFinal = new VMELocation(pAbstractSignal.mLocation);
        // Make a Thread switch and perform check of lost into the GL Engine
        mVgSurfaceView.queueEvent(new Runnable() {
          @Override
          public void run() {
            requestRecomputeRouteIfLostInThreadGL(lLocationFinal);
          }
        });
      }
    }
  }

  /**
   * Navigation handler. Stores the new navigation.
   */
  @SignalHandler(signal=VMENavigationSignal.class)
  public class NavigationHandler extends VgAfSignalHandler<VMENavigationSignal>
  {
    @Override
    public void handleSignal(VMENavigationSignal pAbstractSignal)
    {
      // The pointer is copied into the existing holder under the lock, so the GL thread keeps
      // reading the same mVgNavigation object.
      setNavigation(pAbstractSignal.mVgNavigation);

      // Reset the flag in order to make another lost detection
      mIsWaitingForNavigation = false;
    }
  }

  /**
   * Map request handler. Releases the current route and navigation.
   */
  @SignalHandler(signal=VMEMapRequestSignal.class)
  public class MapRequestHandler extends VgAfSignalHandler<VMEMapRequestSignal>
  {
    @Override
    public void handleSignal(VMEMapRequestSignal pAbstractSignal)
    {
      // Release the route
      if (null != mVgRoute && mVgRoute.isValid()) {
        // Only the referenced route is released; the holder stays, so later set calls still work.
        mVgRoute.set(null);
      }

      // Invalidate the route request
      setRouteRequest(null);

      // Invalidate the current navigation
      setNavigation(VgINavigationRefPtr.getNull());
    }
  }

  /**
   * RouteRequestHandler. Prepare the lost detection. In particular:
   * Get the RouteRequest and its VgRoute
   */
  @SignalHandler(signal=VMERouteRequestSignal.class)
  public class RouteRequestHandler extends VgAfSignalHandler<VMERouteRequestSignal>
  {
    @Override
    public void handleSignal(VMERouteRequestSignal pAbstractSignal)
    {
      // Copies into the existing holder rather than replacing the field.
      mVgRoute.set(pAbstractSignal.mVgRoute.get());
      setRouteRequest(pAbstractSignal.mRouteRequest);
    }
  }

  @SignalHandler(signal=VMEParametersLoadedSignal.class)
  public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal>
  {
    @Override
    public void handleSignal(VMEParametersLoadedSignal pAbstractSignal)
    {
      mAppParams = pAbstractSignal.mAppParams;
    }
  }

  @SignalHandler(signal=VMEMapLoadedSignal.class)
  public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal>
  {
    @Override
    public void handleSignal(VMEMapLoadedSignal pAbstractSignal)
    {
      mVgSurfaceView = pAbstractSignal.mVgSurfaceView;
    }
  }

  @Override
  public void dispose()
  {
    super.dispose();

    // release VgRoute ref ptr.
    if (null != mVgRoute && mVgRoute.isValid()) {
      mVgRoute.set(null);
      mVgRoute = null;
    }

    // Release VgNavigation
    setNavigation(VgINavigationRefPtr.getNull());
  }

  /**
   * synchronized on the same monitor as the block in requestRecomputeRouteIfLostInThreadGL.
   */
  private synchronized void setNavigation(VgINavigationRefPtr pNavigation)
  {
    mVgNavigation.set(pNavigation.get());
  }

  private synchronized void setRouteRequest(VMEComputeRouteInterface.RouteRequest pRouteRequest)
  {
    mRouteRequest = pRouteRequest;
  }
}
