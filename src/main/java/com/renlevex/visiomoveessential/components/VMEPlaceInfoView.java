/*
 * Shows the details of one place in a bottom drawer: its name, an optional icon, an HTML
 * description in a WebView, and a Go button that asks for a route to the place. Its collaborators
 * arrive through signals: the theme with parameters-loaded, the resource manager and route
 * computer with map-loaded, and the place store with place-data-loaded. PlaceInfoHandler uses all
 * three, so those signals must come first. mPlaceId is the shared state: PlaceInfoHandler sets it,
 * and the Go button, the camera framing and the route fallback read it. addView and removeView
 * attach and detach the layout and resume and pause the WebView.
 */
package com.renlevex.visiomoveessential.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.interfaces.VMEMapInterface;
import com.renlevex.visiomoveessential.model.VMEPlace;
import com.renlevex.visiomoveessential.model.VMEState;
import com.renlevex.visiomoveessential.model.VMETheme;
import com.renlevex.visiomoveessential.signals.VMEExploreRequestSignal;
import com.renlevex.visiomoveessential.signals.VMELocationTrackerRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEMapRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceInfoRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceInfoSignal;
import com.renlevex.visiomoveessential.signals.VMERouteRequestSignal;
import com.renlevex.visiomoveessential.signals.VMERouteSetupFinishSignal;
import com.renlevex.visiomoveessential.signals.VMERouteSetupRequestSignal;
import com.renlevex.visiomoveessential.utils.VMEPlaceDao;
import com.renlevex.visiomoveessential.utils.VMEViewInterface;
import com.renlevex.visiomoveessential.views.VMEDrawerLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class VMEPlaceInfoView extends VgAfComponent implements VMEViewInterface {
    private static final String TAG = "VisioMoveEssential";
    private static final boolean DEBUG = false;

    private VMEDrawerLayout mDrawer;
    private VMEResourceManager mResourceManager;
    private VMERouteComputer mRouteComputer;
    private VMEPlaceDao mPlaceDao;
    private LinearLayout mLayout = null;
    private WebView mWebView = null;
    private TextView mTextView = null;
    private VMETheme mTheme = null;
    /**
     * Null until the first VMEPlaceInfoSignal whose ID the place store knows.
     */
    private String mPlaceId;
    private ImageView mIconView;
    private ImageButton mCloseButton;
    private ImageButton mGoButton;

    /**
     * Views are inflated here so they exist before any signal handler touches them.
     */
    public VMEPlaceInfoView(final VgAfStateMachine pStateMachine, final JSONObject pJSONObject) throws JSONException {
        super(pStateMachine, pJSONObject);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater)
                mStateMachine.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so its layout params come from addView.
        mLayout = (LinearLayout) inflater.inflate(R.layout.place_info_view, null);
        mDrawer = (VMEDrawerLayout) mLayout.findViewById(R.id.place_info_drawer);

        // Opening and closing both re-post the explore request, because the camera's bottom
        // padding depends on how much of the drawer is showing.
        mDrawer.setOnDrawerOpenListener(new VMEDrawerLayout.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpen() {
                postExploreRequest();
                ImageView caret = (ImageView) mDrawer.findViewById(R.id.shortPlaceInfoCaret);
                caret.setImageResource(R.drawable.icon_arrow_down);
            }
        });

        mDrawer.setOnDrawerCloseListener(new VMEDrawerLayout.OnDrawerCloseListener() {
            @Override
            public void onDrawerClose() {
                postExploreRequest();
                ImageView caret = (ImageView) mDrawer.findViewById(R.id.shortPlaceInfoCaret);
                caret.setImageResource(R.drawable.icon_arrow_up);
            }
        });
        mIconView = (ImageView) mLayout.findViewById(R.id.placeInfoIcon);

        mTextView = (TextView) mLayout.findViewById(R.id.placeName);

        mWebView = (WebView) mLayout.findViewById(R.id.webView);

        // With a WebViewClient set, links load inside this WebView instead of being handed to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());

        mCloseButton = (ImageButton) mLayout.findViewById(R.id.closeButton);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) { mStateMachine.sendBroadcast(new VMEMapRequestSignal()); }
        });
        mGoButton = (ImageButton) mLayout.findViewById(R.id.goButton);
        mGoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                // A single-destination request for the current place. It is tagged with mId so
                // RouteSetupFinishHandler can pick out its own reply.
                VMEComputeRouteInterface.RouteRequest request = new VMEComputeRouteInterface.RouteRequest(
                        VMEComputeRouteInterface.RouteRequestType.FASTEST,
                        VMEComputeRouteInterface.RouteDestinationsOrder.IN_ORDER);
                request.addDestination(mPlaceId);
                mStateMachine.sendBroadcast(new VMERouteSetupRequestSignal(mId, request));
            }
        });
    }

    /**
     * Needs mTheme to be set, and is only called after ParametersLoadedHandler has stored it.
     */
    private void loadTheme() {
        mDrawer.findViewById(R.id.shortPlaceInfo).setBackgroundColor(mTheme.getColorPrimaryLight());
        mDrawer.findViewById(R.id.topSeparator).setBackgroundColor(mTheme.getColorPrimaryDark());
        mDrawer.findViewById(R.id.bottomSeparator).setBackgroundColor(mTheme.getColorPrimaryDark());
        mTextView.setTextColor(mTheme.getTextColorPrimary());
    }

    private void postExploreRequest() {
        // Broadcasts a location-tracker request with false before moving the camera.
        mStateMachine.sendBroadcast(new VMELocationTrackerRequestSignal(false));
        // An open drawer pads by its full height and a closed one only by its handle. For example,
        // a 600 px drawer gives 600, or 120 when closed with a 120 px handle, so the place is
        // framed above the visible part.
        int paddingBottom = mDrawer.isOpened() ? mDrawer.getHeight() : mDrawer.getHandle().getHeight();
        VMEMapInterface.CameraUpdate cu = (new VMEMapInterface.CameraUpdate.Builder())
                .setTargets(Arrays.asList(mPlaceId))
                .setPaddingTop(5)
                .setPaddingBottom(paddingBottom)
                .setPaddingRight(5)
                .setPaddingLeft(5).build();
        mStateMachine.sendBroadcast(new VMEExploreRequestSignal(cu, true));
    }

    @Override
    public void addView(final ViewGroup pContent, final RelativeLayout.LayoutParams pLayout) {
        // Already attached, so nothing happens; adding a view that already has a parent would
        // throw.
        if (mLayout.getParent() != null) {
            return;
        }
        mLayout.setLayoutParams(pLayout);
        pContent.addView(mLayout);
        // The drawer starts closed each time the view is shown.
        mDrawer.closeDrawer();
        mLayout.bringToFront();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mLayout.setElevation(0);
        }
        Animation slideIn = AnimationUtils.loadAnimation(mStateMachine.getContext(), R.anim.slide_in_bottom);
        mLayout.startAnimation(slideIn);
        // Pairs with pauseTimers and onPause in removeView. WebView timers are shared by every
        // WebView in the process.
        mWebView.resumeTimers();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onResume();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        mWebView.destroy();
        mLayout = null;
    }

    @Override
    public boolean onKeyHandler(final View pView, final int pKeyCode, final KeyEvent pKeyEvent) {
        boolean localKeyHandled = true;
        if (pKeyCode == KeyEvent.KEYCODE_BACK && pKeyEvent.getAction() == KeyEvent.ACTION_UP) {
            mStateMachine.sendBroadcast(new VMEMapRequestSignal());
        }
        else {
            localKeyHandled = false;
        }

        return localKeyHandled;
    }

    @Override
    public void removeView(final ViewGroup pContent) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onPause();
        }
        mWebView.pauseTimers();
        mLayout.clearFocus();
        pContent.removeView(mLayout);
    }

    @Override
    public int getViewID() {
        return R.id.placeInfoView;
    }

    @SignalHandler(signal = VMEParametersLoadedSignal.class)
    public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal> {
        /**
         * Applies the theme right away, since the views already exist.
         */
        public void handleSignal(final VMEParametersLoadedSignal pSignal) {
            mTheme = pSignal.mTheme;
            loadTheme();
        }
    }

    @SignalHandler(signal = VgAfStateSignal.class)
    public class StateHandler extends VgAfSignalHandler<VgAfStateSignal> {
        public void handleSignal(final VgAfStateSignal pSignal) {
            // On each entry into PLACE_INFO, the camera is re-framed on the current place.
            if (pSignal.mNewState == VMEState.PLACE_INFO) {
                postExploreRequest();
            }
        }
    }
    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {
        public void handleSignal(final VMEMapLoadedSignal pSignal) {
            // Looked up by component name, and used later by PlaceInfoHandler.
            mResourceManager = (VMEResourceManager) mStateMachine.getComponent("resourceManager");
            mRouteComputer = (VMERouteComputer) mStateMachine.getComponent("routeComputer");
        }
    }

    @SignalHandler(signal = VMEPlaceDataLoadedSignal.class)
    public class PlaceDataLoadedHandler extends VgAfSignalHandler<VMEPlaceDataLoadedSignal> {
        public void handleSignal(final VMEPlaceDataLoadedSignal pSignal) {
            mPlaceDao = pSignal.mPlaceDao;
        }
    }


    @SignalHandler(signal = VMERouteSetupFinishSignal.class)
    public class RouteSetupFinishHandler extends VgAfSignalHandler<VMERouteSetupFinishSignal> {
        public void handleSignal(final VMERouteSetupFinishSignal pSignal) {
            // Ignores setup results meant for other components. A null or invalid route
            // re-requests the info for the same place; a valid one is forwarded as a route
            // request.
            if (pSignal.mReceiverId == mId) {
                if (pSignal.mVgRoute == null || !pSignal.mVgRoute.isValid()) {
                    mStateMachine.sendBroadcast(new VMEPlaceInfoRequestSignal(mPlaceId, null));
                }
                else {
                    mStateMachine.sendBroadcast(new VMERouteRequestSignal(pSignal.mRouteRequest, pSignal.mVgRoute));
                }
            }
        }
    }

    @SignalHandler(signal = VMEPlaceInfoSignal.class)
    public class PlaceInfoHandler extends VgAfSignalHandler<VMEPlaceInfoSignal> {
        public void handleSignal(final VMEPlaceInfoSignal pSignal) {
            // An ID unknown to the store is ignored entirely, and the previous place stays on
            // screen.
            final VMEPlace place = mPlaceDao.get(pSignal.mPlaceID);

            if (place != null) {
                mPlaceId = pSignal.mPlaceID;
                boolean isRoutable = mRouteComputer.routable(pSignal.mPlaceID);
                // INVISIBLE keeps the button's space, so the layout does not shift between
                // routable and unroutable places.
                int visibility = isRoutable ? View.VISIBLE : View.INVISIBLE;
                mGoButton.setVisibility(visibility);
                // The old description and icon are cleared first so they do not linger while the
                // new content loads. The icon stays hidden until its drawable callback fires.
                mWebView.loadUrl("about:blank");
                mIconView.setImageResource(android.R.color.transparent);
                mIconView.setVisibility(View.GONE);
                String placeName = place.getName();
                // An empty or null name falls back to the place ID.
                if (placeName == null || placeName.length() == 0) {
                    placeName = place.getID();
                }
                mTextView.setText(placeName);

                final String icon = place.getIcon();
                if (icon != null) {
                    mResourceManager.getDrawable(icon, new VMEResourceManager.VMEDrawableReadyCallback() {
                        @Override
                        public void onDrawableReady(final Drawable pDrawable) {
                            mIconView.setVisibility(View.VISIBLE);
                            mIconView.setImageDrawable(pDrawable);
                        }
                    });
                }

                // A description that parses as a URL, such as an https address, is loaded
                // directly. Plain markup such as "<p>Gate 4</p>" has no protocol and falls into
                // the catch below.
                try {
                    // use an URL HTML description
                    final URL url = new URL(place.getHtmlDescription());
                    if (mWebView != null ) {
                        mWebView.loadUrl(url.toString());
                    }
                }
                catch (MalformedURLException pE) {
                    if (mWebView != null) {
                        final String htmlDescription = place.getHtmlDescription();

                        // The fragment is wrapped in a full page that links a stylesheet.
                        final String body = "<body>" + htmlDescription + "</body>";
                        final String html = "<html>"
                                + "<head>"
                                + "<link rel='stylesheet' type='text/css' href='renlevex.css'/>"
                                + "</head>"
                                + body
                                + "</html>";

                        // The asset base URL makes the relative stylesheet link resolve to the
                        // app's assets folder.
                        mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF8", null);
                    }
                }
            }
        }
    }
}
