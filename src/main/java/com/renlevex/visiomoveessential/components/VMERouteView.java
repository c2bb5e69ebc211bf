package com.renlevex.visiomoveessential.components;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.model.VMEAppParams;
import com.renlevex.visiomoveessential.model.VMETheme;
import com.renlevex.visiomoveessential.signals.VMEMapRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMERouteRequestSignal;
import com.renlevex.visiomoveessential.signals.VMERouteSetupViewFinishSignal;
import com.renlevex.visiomoveessential.signals.VMERouteSetupViewRequestSignal;
import com.renlevex.visiomoveessential.utils.VMEViewInterface;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The VMERouteView.
 */
@Component
public class VMERouteView  extends VgAfComponent implements VMEViewInterface
{
  // Debug tools
  private final static String TAG = "VisioMoveEssential";
  private final static boolean DEBUG = false;

  /**
   * This view's own id, separate from the inherited one. It is sent with setup view requests and
   * checked in RouteSetupViewFinishHandler.
   */
  private UUID mId;
  private VMETheme mTheme;
  private VMEAppParams mAppParams;

  private VgIRouteRefPtr mVgRoute = VgIRouteRefPtr.getNull();
  private VMEComputeRouteInterface.RouteRequest mRouteRequest;
  private ViewGroup mView;

  /**
   * Route view constructor
   * @param pOwner The state machine
   * @param pJsonObject JSONObject used to configure static Instance Id, Policy and Inputs
   * @throws JSONException if a mandatory field is missing or cannot be read from the JSONObject
   */
  public VMERouteView(VgAfStateMachine pOwner, JSONObject pJsonObject) throws JSONException
  {
    super(pOwner, pJsonObject);

    // An id is always associated to this view.
    mId = UUID.randomUUID();

    // Inflate view
    LayoutInflater layoutInflater = (LayoutInflater)mStateMachine.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without a parent; it is attached in addView.
    mView = (ViewGroup)layoutInflater.inflate(R.layout.route_view, null);

    // Set up the button listener.
    final ImageButton lClearRouteButton = (ImageButton)mView.findViewById(R.id.clearRouteButton);
    lClearRouteButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        // The map request clears the route here and in the other components that handle it.
        mStateMachine.sendBroadcast(new VMEMapRequestSignal());
      }
    });

    // Set up the button listener.
    final Button lRouteSetupButton = (Button)mView.findViewById(R.id.routeSetupButton);
    lRouteSetupButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {

        // Sends the current route request, which is null when no route has been set or after a map
        // request.
        VMERouteSetupViewRequestSignal routeSetupViewRequestSignal = new VMERouteSetupViewRequestSignal(mId, mRouteRequest);
        mStateMachine.sendBroadcast(routeSetupViewRequestSignal);
      }
    });

  }

  private void loadTheme()
  {
    if(mTheme == null) {
      return;
    }
    mView.setBackgroundColor(mTheme.getColorPrimary());

    mView.findViewById(R.id.headerSeparator).setBackgroundColor(mTheme.getColorPrimaryDark());

    final TextView lTextView = (TextView)mView.findViewById(R.id.textView);
    lTextView.setTextColor(mTheme.getTextColorPrimary());
    final Button lRouteSetupButton = (Button)mView.findViewById(R.id.routeSetupButton);
    // mAppParams is set together with mTheme in ParametersLoadedHandler, so it is present whenever
    // the theme is.
    if(true == mAppParams.mNavigationParams.mOptionsButtonAvailable) {
      lRouteSetupButton.setTextColor(mTheme.getTextColorPrimary());
    } else {
      // INVISIBLE keeps the button's layout space, so the header layout does not shift.
      lRouteSetupButton.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Parameters loaded handler. Initialize the RouteView.
   */
  @SignalHandler(signal=VMEParametersLoadedSignal.class)
  public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal>
  {
    @Override
    public void handleSignal(VMEParametersLoadedSignal pAbstractSignal)
    {
      mTheme = pAbstractSignal.mTheme;
      mAppParams = pAbstractSignal.mAppParams;
      loadTheme();
    }
  }

  @SignalHandler(signal=VMERouteSetupViewFinishSignal.class)
  public class RouteSetupViewFinishHandler extends VgAfSignalHandler<VMERouteSetupViewFinishSignal>
  {
    @Override
    public void handleSignal(VMERouteSetupViewFinishSignal pAbstractSignal)
    {
      // Only replies to setup requests sent from this view are handled.
      if (pAbstractSignal.mReceiverId == mId){

        // Without a new route, the stored request and route are broadcast again, so the route
        // shown before the setup is restored.
        if (pAbstractSignal.mVgRoute != null) {
          // Route setup is OK send a VMERouteRequestSignal
          mStateMachine.sendBroadcast(new VMERouteRequestSignal(pAbstractSignal.mRouteRequest, pAbstractSignal.mVgRoute));
        }
        else {
          // No new route: send the current route request again
          mStateMachine.sendBroadcast(new VMERouteRequestSignal(mRouteRequest, mVgRoute));
        }
      }
    }
  }

  /**
   * Method used to set current view as shown by adding it with a slide in animation to the input view group.
   * @param pViewGroup the parent view group that this view must be added to
   * @param pLayoutParams layout params to be set to the view
   */
  @Override
  public void addView(ViewGroup pViewGroup, RelativeLayout.LayoutParams pLayoutParams)
  {
    // If the view is already visible, do nothing
    if(!mView.isShown()) {
      mView.setLayoutParams(pLayoutParams);

      // A view that is still attached but not shown is reused rather than added a second time.
      if(mView.getParent() == null) {
        pViewGroup.addView(mView);
      }
      Animation lAnimation = AnimationUtils.loadAnimation(mStateMachine.getContext(), R.anim.slide_in_top);
      mView.startAnimation(lAnimation);
    }
  }

  @SignalHandler(signal=VMEMapRequestSignal.class)
  public class MapRequestHandler extends VgAfSignalHandler<VMEMapRequestSignal>
  {
    @Override
    public void handleSignal(VMEMapRequestSignal pAbstractSignal)
    {
      // Release the route
      if (null != mVgRoute) {
        // The holder is kept so the next RouteRequestHandler can fill it.
        mVgRoute.set(null);
      }

      // Invalidate the route request
      mRouteRequest=null;
    }
  }

  /**
   * Route Request Handler.
   * Stores the new route and its route request.
   */
  @SignalHandler(signal=VMERouteRequestSignal.class)
  public class RouteRequestHandler extends VgAfSignalHandler<VMERouteRequestSignal>
  {
    @Override
    public void handleSignal(VMERouteRequestSignal pAbstractSignal)
    {
      // Copies into the existing holder, which the map request only clears.
      mVgRoute.set(pAbstractSignal.mVgRoute.get());
      mRouteRequest = pAbstractSignal.mRouteRequest;
    }
  }

  @Override
  public int getViewID()
  {
    return R.id.routeView;
  }

  /**
   * OnKeyHandler(View ev, int, KeyEvent event). When back key is pressed, the route is cancelled.
   * @param pView The current view.
   * @param pKeyCode The key code.
   * @param pKeyEvent The KeyEvent.
   * @return a boolean that indicates if the event has been handled or not.
   */
  @Override
  public boolean onKeyHandler(View pView, int pKeyCode, KeyEvent pKeyEvent)
  {
    boolean lIsConsumed = true;

    // Acting only on ACTION_UP gives one broadcast per press. Other keys and the back key's down
    // event are not consumed.
    if(pKeyCode == KeyEvent.KEYCODE_BACK && pKeyEvent.getAction() == KeyEvent.ACTION_UP) {
      // When we are on RouteView state (with or without an ongoing route) and when the back button is pressed, a MapRequestSignal
      // is send so that the Route Search is cancelled.
      mStateMachine.sendBroadcast(new VMEMapRequestSignal());
    } else {
      lIsConsumed = false;
    }

    return lIsConsumed;
  }

  @Override
  public void removeView(final ViewGroup pViewGroup)
  {
    Animation lAnimation = AnimationUtils.loadAnimation(mStateMachine.getContext(), R.anim.slide_out_top);
    mView.startAnimation(lAnimation);

    lAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation pAnimation) {
      }

      @Override
      public void onAnimationEnd(Animation pAnimation) {
        // Removal is posted, so the view leaves its parent after the animation callback returns
        // rather than during it.
        pViewGroup.post(new Runnable()
        {
          @Override
          public void run() {
            pViewGroup.removeView(mView);
          }
        });
      }

      @Override
      public void onAnimationRepeat(Animation pAnimation) {
      }
    });
  }
}
