/*
 * Places and removes the app's view components in one shared ViewGroup according to the state
 * machine's current state, and sends key events to whichever of those views are on screen.
 * setLayout must be called first, to supply the group and install the key listener. The parameters
 * signal then fills mAppParams, which several state cases read. Each state signal removes the
 * views that state does not use and adds the ones it needs, each with layout params built by a
 * private getter. setSelectorViewVisible stores a flag that those getters and later state changes
 * read.
 */
package com.renlevex.visiomoveessential.components;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.interfaces.VMEViewControlInterface;
import com.renlevex.visiomoveessential.model.VMEAppParams;
import com.renlevex.visiomoveessential.model.VMEState;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.utils.VMEViewInterface;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This component manages the layout of and places the different views in the
 * right place according to the current state.
 * Different view components are declared as fields of this component.
 */
@Component
public class VMEUiChoreographer extends VgAfComponent implements
        VMEViewControlInterface {
    /** Place information component */
    private VMEViewInterface mPlaceInfoView;
    /** Selector component. */
    private VMEViewInterface mSelectorView = null;
    /** Scene component. */
    private VMEViewInterface mSceneView = null;
    /** Compass component. */
    private VMEViewInterface mCompassView = null;
    /** Locate me button component. */
    private VMEViewInterface mTrackerView = null;
    /** Locate Place button component. */
    private VMEViewInterface mLocatePlaceButtonView = null;
    /** Locate Place panel component. */
    private VMEViewInterface mLocatePlaceView = null;
    
    /** Route setup panel component. */
    private VMEViewInterface mRouteSetupView = null;
    /** Route panel component. */
    private VMEViewInterface mRouteView = null;
    /** Navigation panel component. */
    private VMEViewInterface mNavigationView = null;
    
    /** Error panel component. */
    private VMEViewInterface mErrorView = null;
    
    /** Splash screen component */
    private VMEViewInterface mSplashView = null;
    
    /** List of all the view used by the uiChoreographer */
    private List<VMEViewInterface> mViewInterfaces;
    
    /** UI parameters. */
    private VMEAppParams mAppParams = null;
    /** Layout used to dispose all the views. */
    private ViewGroup mViewGroup;
    /** Is selector view visible. */
    private boolean mSelectorViewVisible = true;

    /**
     * init reads mComponents, a base-class field, so it can only run once super(...) has finished.
     */
    public VMEUiChoreographer(VgAfStateMachine stateMachine,
            JSONObject compDesc) throws JSONException {
        super(stateMachine, compDesc);

        init();
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Returns false when no selector component was configured, even if the flag is true. Layout
     * getters rely on this to reference mSelectorView's ID only when the selector exists.
     */
    @Override
    public boolean getSelectorViewVisible() {
        return mSelectorView != null && mSelectorViewVisible;
    }

    /**
     * Set the layout of this component. This is where the views are placed.
     */
    public void setLayout(ViewGroup viewGroup) {
        // The state handler uses mViewGroup in every case, so this must be called before the first
        // state signal arrives.
        mViewGroup = viewGroup;
        
        // Set key listener 
        mViewGroup.setFocusable(true);
        // Key events go only to the focused view, so the group is made focusable, also in touch
        // mode, and takes focus so that its listener receives events.
        mViewGroup.setFocusableInTouchMode(true);
        mViewGroup.requestFocus();
	        mViewGroup.setOnKeyListener(new View.OnKeyListener() {
	             
	            @Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	            	// Views are asked in mViewInterfaces order: selector first, splash last. Only
	            	// views currently attached to the group are asked. The first one whose
	            	// onKeyHandler returns true consumes the event. If none does, false is
	            	// returned and the event continues through normal dispatch.
	            	boolean result = false;
	            	for(VMEViewInterface view : mViewInterfaces){
	            		if(isViewInViewGroup(view)){
	            			result = view.onKeyHandler(v, keyCode, event);
	            			if(result){
	            				break;
	            			}
	            		}
	            	}
	                return result;
	            }
	        });
    }

    /**
     * Check if a view is in the viewGroup
     */
    private boolean isViewInViewGroup(VMEViewInterface view) {
    	// Matches by comparing each child's ID with the view's getViewID. A null view, or a group
    	// with no children, gives false, so unconfigured components in the key loop are skipped.
    	boolean result = false;
    	for(int i =0 ; i < mViewGroup.getChildCount(); i++){
    		if(view != null && mViewGroup.getChildAt(i).getId()==view.getViewID()){
    			result = true;
    			break;
    		}
    	}
        return result;
    }
    
    /**
     * Get the selector layout.
     */
    private RelativeLayout.LayoutParams getSelectorLayoutParam() {
        // Full width and content height, pinned to the bottom of the parent. Other views reference
        // its ID with ABOVE so they stop at its top edge.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rllp.topMargin = 0;
        return rllp;
    }

    /**
     * Get the scene view layout.
     */
    private RelativeLayout.LayoutParams getSceneLayoutParam() {
        // Fills the parent. When the selector is shown, the ABOVE rule trims the bottom so the
        // scene ends at the selector's top edge. These params are computed only when the scene is
        // added, so they keep whatever selector state held at that moment.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        		LayoutParams.MATCH_PARENT);
        rllp.setMargins(0, 0, 0, 0);
        if (getSelectorViewVisible()) {
            rllp.addRule(RelativeLayout.ABOVE, mSelectorView.getViewID());
        }
        rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // START/END rules exist only from API 17 (JELLY_BEAN_MR1). Older devices get only the
        // LEFT/RIGHT rules added above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rllp.addRule(RelativeLayout.ALIGN_PARENT_START);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        return rllp;
    }

    /**
     * Get a minimal 1x1 scene layout, used while the dataset is selected.
     */
    private RelativeLayout.LayoutParams getSceneLayoutSmallParam() {
        // A 1x1 size keeps the scene attached to the group while taking no visible space.
        return new RelativeLayout.LayoutParams(1, 1);
    }

    /**
     * Get the Place information view layout.
     */
    private RelativeLayout.LayoutParams getPlaceInfoLayoutParam() {
        // Same as the scene params but without ALIGN_PARENT_TOP. It matches the parent's size and
        // sits above the selector when one is visible.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        		LayoutParams.MATCH_PARENT);
        rllp.setMargins(0, 0, 0, 0);
        if (getSelectorViewVisible()) {
            rllp.addRule(RelativeLayout.ABOVE, mSelectorView.getViewID());
        }
        rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rllp.addRule(RelativeLayout.ALIGN_PARENT_START);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        return rllp;
    }


    /**
     * Get compass layout.
     */
    private RelativeLayout.LayoutParams getCompassLayoutParam() {
        // Content-sized with a bottom margin. With the selector shown it sits just above it, at
        // the left by RelativeLayout default. Otherwise it sits at the bottom-left corner.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        // getDimension returns pixels as a float, and the cast truncates: 16.8f becomes 16.
        rllp.setMargins(0, 0, 0, (int)mStateMachine.getContext().getResources().getDimension(R.dimen.margin));
        if (getSelectorViewVisible()) {
            rllp.addRule(RelativeLayout.ABOVE, mSelectorView.getViewID());
        } else {
            rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        return rllp;
    }

    /**
     * Get locate me tracker layout.
     */
    private RelativeLayout.LayoutParams getTrackerLayoutParam() {
        // Built exactly like the compass params, so when both are added they share the same anchor
        // position.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        rllp.setMargins(0, 0, 0, (int)mStateMachine.getContext().getResources().getDimension(R.dimen.margin));
        if (getSelectorViewVisible()) {
            rllp.addRule(RelativeLayout.ABOVE, mSelectorView.getViewID());
        } else {
            rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        return rllp;
    }
    
    /**
     * Get locate place layout. 
     */
    private RelativeLayout.LayoutParams getLocatePlaceLayoutParam() {
        // Content-sized, but aligned to all four parent edges, so RelativeLayout stretches the
        // panel to fill the parent.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        rllp.setMargins(0, 0, 0, 0);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rllp.addRule(RelativeLayout.ALIGN_PARENT_START);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        return rllp;
    }
    
    /**
     * Get locate place button layout.
     */
    private RelativeLayout.LayoutParams getLocatePlaceButtonLayoutParam() {
        // Top-right corner (end on API 17+) with a top margin taken from the same dimension
        // resource.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        rllp.setMargins(0, (int)mStateMachine.getContext().getResources().getDimension(R.dimen.margin), 0, 0);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rllp.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        return rllp;
    }
    
    /**
     * Get route layout.
     */
    private RelativeLayout.LayoutParams getRouteLayoutParam() {
        // Full-width strip pinned to the top, as tall as its content.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        		LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rllp.addRule(RelativeLayout.ALIGN_PARENT_START);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        return rllp;
    }
    
    /**
     * Get navigation layout.
     */
    private RelativeLayout.LayoutParams getNavigationLayoutParam() {
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        		LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rllp.addRule(RelativeLayout.ALIGN_PARENT_START);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        // Stacks the navigation panel directly under the route panel, so mRouteView must be
        // non-null whenever this is built.
        rllp.addRule(RelativeLayout.BELOW, mRouteView.getViewID());
        
        return rllp;
    }
    
    /**
     * Get route setup layout.
     */
    private RelativeLayout.LayoutParams getRouteSetupLayoutParam() {
        // Like the locate place panel, aligned to every edge so it stretches over the whole
        // parent.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        rllp.setMargins(0, 0, 0, 0);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rllp.addRule(RelativeLayout.ALIGN_PARENT_START);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        return rllp;
    }
    
    /**
     * Get error layout.
     */
    private RelativeLayout.LayoutParams getErrorLayoutParam() {
        // Centered in the parent, with the margin dimension on all four sides keeping it off the
        // edges.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        int margin = (int)mStateMachine.getContext().getResources().getDimension(R.dimen.margin);
        rllp.setMargins(margin, margin, margin, margin);
        rllp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        return rllp;
    }
    
    /**
     * Get splash layout 
     */
    private RelativeLayout.LayoutParams getSplashLayoutParam() {
        // No rules, so the splash takes the layout's default top-left position at its content
        // size.
        return new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
    }
    
    /*
     * ----------------------------------------------------------------------
     * Signal Handlers
     * ----------------------------------------------------------------------
     */
    @SignalHandler(signal = VMEParametersLoadedSignal.class)
    public class ParametersLoadedHandler extends
            VgAfSignalHandler<VMEParametersLoadedSignal> {

        @Override
        public void handleSignal(VMEParametersLoadedSignal signal) {
            // Until this signal arrives mAppParams is null. The MAP, PLACE_INFO and ROUTE cases
            // read it, so this signal must come before any of those states.
            mAppParams = signal.mAppParams;
        }
    }
    
    @Override
    public void setSelectorViewVisible(boolean visible) {
    	// The flag is kept even when no selector exists, and MAP, PLACE_INFO and ROUTE read it
    	// later through getSelectorViewVisible. Only the selector itself is added or removed here.
    	// Views already placed keep the params they got under the earlier flag.
    	mSelectorViewVisible = visible;
    	// The selector hides at once, and shows at once on a map already shown (its scene there, the splash gone).
    	if (mSelectorView != null && !visible) {
    	    mSelectorView.removeView(mViewGroup);
    	} else if (mSelectorView != null && isViewInViewGroup(mSceneView) && !isViewInViewGroup(mSplashView)) {
    	    mSelectorView.addView(mViewGroup, getSelectorLayoutParam());
    	}
    }
    
    @SignalHandler(signal = VgAfStateSignal.class)
    public class StateHandler extends VgAfSignalHandler<VgAfStateSignal> {

        @Override
        public void handleSignal(final VgAfStateSignal signal) {
            // The cast assumes every new state is a VMEState.
            VMEState state = (VMEState) signal.mNewState;
            switch (state) {
            case UPDATE_BUNDLE:
                // Clears every child, so whatever the previous state showed is gone and only the
                // splash remains.
                mViewGroup.removeAllViews();
                if(mSplashView != null){
                	mSplashView.addView(mViewGroup, getSplashLayoutParam());
                }
                break;
            case ERROR:
                // Clears the group and shows only the centered error panel. Leaving ERROR for
                // another state removes only the views that state's case lists.
                mViewGroup.removeAllViews();
                if(mErrorView != null){
                    mErrorView.addView(mViewGroup, getErrorLayoutParam());
                }
                break;
            case SELECT_DATASET:
            	// Removes nothing. It adds the scene at 1x1, so any splash from UPDATE_BUNDLE
            	// stays visible above it.
            	if(mSceneView != null){
                	mSceneView.addView(mViewGroup, getSceneLayoutSmallParam());
            	}
                break;
            case MAP:
                // Returning to the map removes the splash and every panel view (place info, locate
                // place, route setup, route, navigation) before the map overlays are added.
                if(mSplashView != null){
                    mSplashView.removeView(mViewGroup);    
                }
                if(mPlaceInfoView != null){
                    mPlaceInfoView.removeView(mViewGroup);
                }
                if(mLocatePlaceView != null){
                    mLocatePlaceView.removeView(mViewGroup);
                }
                if(mRouteSetupView != null){
                    mRouteSetupView.removeView(mViewGroup);
                }
                if(mRouteView != null){
                    mRouteView.removeView(mViewGroup);
                }
                if(mNavigationView != null){
                    mNavigationView.removeView(mViewGroup);
                }
            	// Passes the full-size params for the scene that SELECT_DATASET added at 1x1.
            	if(mSceneView != null){
                    mSceneView.addView(mViewGroup, getSceneLayoutParam());
            	}
                // Compass, tracker and locate place button are added only when both the loaded
                // parameters enable them and the component exists.
                if(mAppParams.mCompassParams.mEnabled && mCompassView != null){
                    mCompassView.addView(mViewGroup, getCompassLayoutParam());
                }
                if(mAppParams.mLocationParams.mButtonAvailable && mTrackerView != null) {
                	mTrackerView.addView(mViewGroup, getTrackerLayoutParam());
                }
                if(mAppParams.mLocatePlaceParams.mButtonAvailable && mLocatePlaceButtonView != null){
                    mLocatePlaceButtonView.addView(mViewGroup, getLocatePlaceButtonLayoutParam());
                }
                // The selector is added last, and only when it exists and the flag is true.
                if (getSelectorViewVisible()) {
                    mSelectorView.addView(mViewGroup, getSelectorLayoutParam());
                }
                break;
            case PLACE_INFO:
                // Place info removes the locate place and route setup panels and navigation. The
                // compass is removed only when the compass parameter is enabled. The tracker and
                // route panel are left in place.
                if(mLocatePlaceView != null){
                    mLocatePlaceView.removeView(mViewGroup);
                }
                if(mRouteSetupView != null){
                    mRouteSetupView.removeView(mViewGroup);
                }
                if(mNavigationView != null){
                    mNavigationView.removeView(mViewGroup);
                }
                // Unlike LOCATE_PLACE and ROUTE_SETUP, this removal is conditioned on the compass
                // parameter as well as on the view existing.
                if(mAppParams.mCompassParams.mEnabled && mCompassView != null){
                    mCompassView.removeView(mViewGroup);
                }
                if(mAppParams.mLocatePlaceParams.mButtonAvailable && mLocatePlaceButtonView != null){
                    mLocatePlaceButtonView.addView(mViewGroup, getLocatePlaceButtonLayoutParam());
                }
                if(mPlaceInfoView != null){
                    mPlaceInfoView.addView(mViewGroup, getPlaceInfoLayoutParam());
                }
            	if(getSelectorViewVisible()){
                    mSelectorView.addView(mViewGroup, getSelectorLayoutParam());
            	}
                break;
            case LOCATE_PLACE:
                // Removes place info, compass, locate place button and navigation, then shows the
                // stretched locate place panel over the scene, which stays attached.
                if(mPlaceInfoView != null){
                    mPlaceInfoView.removeView(mViewGroup);
                }
                if(mCompassView != null){
                    mCompassView.removeView(mViewGroup);
                }
                if(mLocatePlaceButtonView != null){
                    mLocatePlaceButtonView.removeView(mViewGroup);
                }
                if(mNavigationView != null){
                    mNavigationView.removeView(mViewGroup);
                }
                if(mLocatePlaceView != null){
                    mLocatePlaceView.addView(mViewGroup, getLocatePlaceLayoutParam());
                }
                break;
            case ROUTE_SETUP:
                // Same removals as LOCATE_PLACE plus the locate place panel itself. The stretched
                // route setup panel then covers the parent.
                if(mPlaceInfoView != null){
                    mPlaceInfoView.removeView(mViewGroup);
                }
                if(mLocatePlaceView != null){
                    mLocatePlaceView.removeView(mViewGroup);
                }
                if(mCompassView != null){
                    mCompassView.removeView(mViewGroup);
                }
                if(mLocatePlaceButtonView != null){
                    mLocatePlaceButtonView.removeView(mViewGroup);
                }
                if(mNavigationView != null){
                    mNavigationView.removeView(mViewGroup);
                }
            	if(mRouteSetupView != null)	{
                    mRouteSetupView.addView(mViewGroup, getRouteSetupLayoutParam());
            	}
                break;
            case ROUTE:
                // Removes splash, panels and the locate place button, then rebuilds the map view
                // with the route panel at the top. The tracker is neither added nor removed here.
                if(mSplashView != null){
                    mSplashView.removeView(mViewGroup);
                }
                if(mLocatePlaceView != null){
                    mLocatePlaceView.removeView(mViewGroup);
                }
                if(mRouteSetupView != null){
                    mRouteSetupView.removeView(mViewGroup);
                }
                if(mPlaceInfoView != null){
                    mPlaceInfoView.removeView(mViewGroup);
                }
                if(mAppParams.mLocatePlaceParams.mButtonAvailable && mLocatePlaceButtonView != null){
                    mLocatePlaceButtonView.removeView(mViewGroup);
                }
            	if(mSceneView != null){
                    mSceneView.addView(mViewGroup, getSceneLayoutParam());
            	}
                if(mAppParams.mCompassParams.mEnabled && mCompassView != null){
                    mCompassView.addView(mViewGroup, getCompassLayoutParam());
                }
                if(getSelectorViewVisible()){
                    mSelectorView.addView(mViewGroup, getSelectorLayoutParam());
                }
                if(mRouteView != null){
                    mRouteView.addView(mViewGroup, getRouteLayoutParam());
                }
                // Added after the route panel. Its params place it BELOW the route view and
                // dereference mRouteView.
                if (mAppParams.mNavigationParams.mNavigationViewAvailable && mNavigationView != null) {
                    mNavigationView.addView(mViewGroup, getNavigationLayoutParam());
                }
                break;
            // Any other state leaves the current layout unchanged.
            default:
            }
        }
    }
    
    private void init(){        
    	// Each view is looked up by its key in mComponents. A key that is not configured leaves
    	// its field null, which every add, remove and visibility check above tolerates.
    	mPlaceInfoView = (VMEViewInterface)mComponents.get("placeInfoView");
    	mSelectorView = (VMEViewInterface)mComponents.get("selectorView");
    	mSceneView = (VMEViewInterface)mComponents.get("sceneView");
    	mCompassView = (VMEViewInterface)mComponents.get("compassView");
    	mTrackerView = (VMEViewInterface)mComponents.get("locationTrackerView");
    	mLocatePlaceButtonView = (VMEViewInterface)mComponents.get("locatePlaceButtonView");
    	mLocatePlaceView = (VMEViewInterface)mComponents.get("locatePlaceView");
    	mRouteSetupView = (VMEViewInterface)mComponents.get("routeSetupView");
    	mRouteView = (VMEViewInterface)mComponents.get("routeView");
    	mNavigationView = (VMEViewInterface)mComponents.get("navigationView");
    	mErrorView = (VMEViewInterface)mComponents.get("errorView");
        mSplashView = (VMEViewInterface)mComponents.get("splashView");
        
    	// Arrays.asList gives a fixed-size list that keeps null entries. Its order sets the
    	// priority in which attached views are asked to handle key events.
    	mViewInterfaces = Arrays.asList(mSelectorView, mPlaceInfoView, mSceneView,
    			mCompassView, mTrackerView, mLocatePlaceButtonView, mLocatePlaceView,
    			mRouteSetupView, mRouteView, mNavigationView, mErrorView, mSplashView);
    }
}
