/*
 * Places Android views over the rendered map so that each one stays pinned to a map position or to
 * a place. Each view is stored under its id with an anchor: a position converted into a layer, the
 * layer's name and an anchor mode. Adding the first view registers a post-draw callback with the
 * engine, and removing the last view unregisters it. After each frame, the callback keeps the
 * anchors that pass the layer and underground checks, projects them to the screen and sorts them
 * by inverse depth. It then posts to the main thread, which rebuilds the container in that order
 * and sets each view's margins. The signal handlers supply the engine, surface, container, venue
 * layout, place data, position utilities and focus state that all of this reads.
 */
package com.renlevex.visiomoveessential.components;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIEngineContext;
import com.renlevex.libVisioMove.VgIEnginePostDrawCallback;
import com.renlevex.libVisioMove.VgIEnginePostDrawCallbackRefPtr;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.visiomoveessential.interfaces.VMEOverlayViewInterface;
import com.renlevex.visiomoveessential.model.VMEAnchorMode;
import com.renlevex.visiomoveessential.model.VMEBuilding;
import com.renlevex.visiomoveessential.model.VMEFloor;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.model.VMEViewMode;
import com.renlevex.visiomoveessential.signals.VMEExploreSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPositionUtilsReadySignal;
import com.renlevex.visiomoveessential.utils.VMEPoiDao;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class VMEOverlayViewManager extends VgAfComponent implements VMEOverlayViewInterface {

	/* >>>>>>>>>> Private <<<<<<<<<< */

	private static final VMEAnchorMode              kAnchorModeDefault = VMEAnchorMode.BOTTOM_CENTER;

	private VgIApplication                          mVgApplication;               // Initialized at MapLoadedSignal
	private VMEVenueLayout					        mVenueLayout;                 // Initialized at ParametersLoadedSignal
	private VMESurfaceView						    mSurfaceView;                 // Initialized at MapLoadedSignal
	private VMEPoiDao							    mPoiDao;                      // Initialized at PlaceDataLoadedSignal
	private VMEPositionUtils                        mPositionUtils;               // Initialized at PositionUtilsReadySignal
	private FrameLayout                             mOverlayContainer;            // Initialized at MapLoadedSignal
	
    private String                                  mFocusedLayer;                // Updated at ExploreSignal
    private boolean                                 mFocusedUnderground;          // Updated at ExploreSignal
    /**
     * Keyed by the caller-chosen overlay id, so adding with an existing id replaces that entry. A
     * concurrent map is used because postDraw iterates it on the drawing thread while the main
     * thread adds and removes entries.
     */
    private ConcurrentHashMap<String, AnchoredView> mViews                 = new ConcurrentHashMap<String, AnchoredView>();
    /**
     * True while mPostDrawCallback is registered with the engine, so it is added once and removed
     * only when mViews becomes empty.
     */
    private boolean                                 mPostDrawCallbackAdded = false;
    
    /**
     * Runs on the engine's drawing thread after each frame; it only reads mViews and anchors and
     * writes projected points, leaving all view changes to the main thread.
     */
    private VgIEnginePostDrawCallbackRefPtr  mPostDrawCallback = new VgIEnginePostDrawCallbackRefPtr(new VgIEnginePostDrawCallback() {
        // The Runnable captures the TreeMap's values view in ascending depth-key order. Reordering
        // runs before updating, so margins are set only on views that this pass attached.
        void reorderAndUpdateOverlayViewsInSceneThreadSafe(final Collection<String> overlayViews) {
            // Calls performed on recorded overlayViews under postDraw thread must be modified
            // in main thread
            mHandler.post(new Runnable() {
            	public void run() {
                	reorderOverlayViews(overlayViews);
                	updateAnchorOverlayViews();
            	}
            });
        }
        
        // projectOnScreen writes through one-element arrays used as out-parameters. As used in
        // updateAnchorViewLocationOnScreen, x and y are fractions of the surface size, with y
        // measured from the bottom.
        private void updateAnchorViewScreenCoordinatesThreadGL(Anchor anchor) {
            double[] x = new double[1];
            double[] y = new double[1];
            double[] z = new double[1];
            mVgApplication.editEngine().editCamera().projectOnScreen(anchor.mPosition, x, y, z);
            anchor.mPoint = new Point(x[0], y[0], z[0]);
        }
        
        // An anchor on the global layer shows only when the focus is not underground. Any other
        // anchor shows only when its layer is the focused layer, for example an anchor on layer L
        // while mFocusedLayer is L. A missing or hidden layer always hides it.
        boolean isAnchorVisibleThreadGL(Anchor anchor) {
            // Check whether layer's visible
            VgLayerRefPtr layer = mVgApplication.editEngine().editLayerManager().editLayer(anchor.mLayerName);
            boolean itsLayerVisible = layer.isValid() && layer.isVisible();
            if (!itsLayerVisible) 
                return false;
            
            // Check underground status
            // Select layer that has the same name than focused layer name or out of any building
            return anchor.mLayerName.equals(mVenueLayout.mGlobalLayerName) ? !mFocusedUnderground : anchor.mLayerName.equals(mFocusedLayer);
        }
        
        /*************** VgIEnginePostDrawCallback ***************/
        
        /**
          * This callback is notified after drawing content of engine
          */
        @Override
        public void postDraw(VgIEngineContext context) {
            // Order visible overlay views to display them in correct order
            Map<Double, String> overlayViews = new TreeMap<Double, String>();
            for (Map.Entry<String, AnchoredView> viewEntry : mViews.entrySet()) {
                AnchoredView view = viewEntry.getValue();
                if (isAnchorVisibleThreadGL(view.mAnchor)) {
                    String overlayViewId = viewEntry.getKey();
                    updateAnchorViewScreenCoordinatesThreadGL(view.mAnchor);
                    // The key is the inverse of the projected z, so for example z 0.5 gives 2.0
                    // and z 0.25 gives 4.0. The TreeMap iterates from the smaller key to the
                    // larger one. A z of zero gives an infinite key, which sorts last.
                    double depth = 1.0 / view.mAnchor.mPoint.z;
                    // Two views that both map to 2.0 keep separate entries: the second one moves
                    // to the next representable double above 2.0 and so sorts just after the
                    // first.
                    while (overlayViews.containsKey(depth)) {
                        depth = Math.nextUp(depth); // views at the same depth each keep a key
                    }
                    overlayViews.put(depth, overlayViewId);
                }
            }
            // Only the views that passed the visibility check are listed, so every other view
            // stays detached from the container after reordering.
            reorderAndUpdateOverlayViewsInSceneThreadSafe(overlayViews.values());
        }
    });

	/**
	 * mPoint stays null until the first postDraw projects the anchor, and updateAnchorOverlayViews
	 * skips anchors until then.
	 */
	private static class Anchor {
	    private Anchor(VgPosition position, String layerName, VMEAnchorMode anchorMode) {
	        mPosition = position;
	        mLayerName = layerName;
	        mAnchorMode = anchorMode;
	        mPoint = null;
	    }
	    
	    VgPosition    mPosition;
	    String        mLayerName;
	    VMEAnchorMode mAnchorMode;
	    Point         mPoint;
	}
	private static class Point {
	    Point(double inX, double inY, double inZ) { x = inX; y = inY; z = inZ; }
	    
	    double x, y, z;
	}
	/**
	 * mView is fixed for the entry's lifetime, while setOverlayAnchor replaces mAnchor in place.
	 */
	private static class AnchoredView {
	    View   mView;
	    Anchor mAnchor;
	    
	    public AnchoredView(View inView, Anchor inAnchor) { mView = inView; mAnchor = inAnchor; }
	}
	
    /* >>>>>>>>>> VgAfComponent <<<<<<<<<< */
	
	private final static String TAG = "VisioMoveEssential";
    private final static boolean DEBUG = false;
	/* Handler for main thread */
	private final Handler mHandler = new Handler(mStateMachine.getContext().getMainLooper());

	public VMEOverlayViewManager(VgAfStateMachine stateMachine, JSONObject config)
			throws JSONException {
		super(stateMachine, config);
	}

	/* >>>>>>>>>> Private <<<<<<<<<< */

    private boolean addOverlayView(String overlayViewId, View view, Anchor anchor) {
        // Measure view to know its natural size
        view.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        // Store view for future use
        mViews.put(overlayViewId, new AnchoredView(view, anchor));
        // Add Post Draw Callback once only if it isn't added yet
        if (!mPostDrawCallbackAdded) {
            // The callback is registered on the first view, so the engine does no per-frame
            // overlay work while no overlays exist.
            mVgApplication.editEngine().addPostDrawCallback(mPostDrawCallback);
            mPostDrawCallbackAdded = true;
        }
        // The view is not attached here; it joins the container only when the next postDraw finds
        // it visible and the posted reorder runs.
        mSurfaceView.requestRedraw();
        
    	// Reached only with a resolved anchor, so the public overloads return false only when they
    	// fail to build one.
    	return true;
    }
    
    /**
     * The layer name comes from the position's scene. An empty name yields null, which the public
     * overloads turn into false. Otherwise longitude, latitude and altitude are converted into
     * that layer's coordinates.
     */
    private Anchor createViewAnchor(VMEPosition position, VMEAnchorMode anchorMode) {
        final String layerName = mVenueLayout.getLayerName(position.getScene());
        if (!layerName.isEmpty()) {
        	final VgPosition defaultPosition = new VgPosition(position.getLongitude(), position.getLatitude(), position.getAltitude());
        	final VgPosition convertedPosition = mPositionUtils.getConvertToLayer(defaultPosition, layerName);
    		return new Anchor(convertedPosition, layerName, anchorMode);
        } else {
        	return null;
        }
    }
    
    /**
     * Builds the anchor from the place's POI: its center is converted into the POI's own layer. A
     * place id with no POI yields null.
     */
    private Anchor createViewAnchor(final String placeId, final VMEAnchorMode anchorMode) {
        final VgPOIDescriptor poi = mPoiDao.get(placeId);
    	if (poi != null) {
    		final VgPosition placePosition = mPositionUtils.getConvertToLayer(poi.getMCenter(), poi.getMLayerName());
        	return new Anchor(placePosition, poi.getMLayerName(), anchorMode);
    	}
    	else {
    		return null;
    	}
    }

    /* >>>>>>>>>> VMEOverlayViewInterface <<<<<<<<<< */

    @Override
    public boolean addOverlayView(String overlayViewId, View view, VMEPosition position) {
    	// BOTTOM_CENTER puts the middle of the view's bottom edge on the anchor point.
    	return addOverlayView(overlayViewId, view, position, kAnchorModeDefault);
    }
    
	@Override
	public boolean addOverlayView(String overlayViewId, View view, VMEPosition position, VMEAnchorMode anchorMode) {
		// A null position, or a scene with no layer, stores nothing and returns false.
		if (position != null) {
			final Anchor newAnchor = createViewAnchor(position, anchorMode);
			if (newAnchor != null) {
				return addOverlayView(overlayViewId, view, newAnchor);
			}
		}
		return false;
	}

	@Override
	public boolean addOverlayView(String overlayViewId, View view, String placeId) {
		return addOverlayView(overlayViewId, view, placeId, kAnchorModeDefault);
	}

	@Override
	public boolean addOverlayView(String overlayViewId, View view, String placeId, VMEAnchorMode anchorMode) {
		// A null place id, or one with no POI, stores nothing and returns false.
		if (placeId != null) {
			final Anchor newAnchor = createViewAnchor(placeId, anchorMode);
			if (newAnchor != null) {
				return addOverlayView(overlayViewId, view, newAnchor);
			}
		}
		return false;
	}

	@Override
	public boolean removeOverlayView(String overlayViewId) {
		// Detaches the view from the container at once, rather than waiting for the next reorder.
		// An unknown id returns false.
		AnchoredView view = mViews.get(overlayViewId);
		if (view != null) {
	        mOverlayContainer.removeView(view.mView);
	        mViews.remove(overlayViewId);
	        // Once the last view is gone the callback is unregistered, so postDraw work stops
	        // until the next add.
	        if (mPostDrawCallbackAdded && mViews.size()==0) {
	            mVgApplication.editEngine().removePostDrawCallback(mPostDrawCallback);
	            mPostDrawCallbackAdded = false;
	        }
	        mSurfaceView.requestRedraw();		
	        return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean setOverlayAnchor(String overlayViewId, VMEPosition position) {
		AnchoredView view = mViews.get(overlayViewId);
		if (view != null) {
			// Keeps the view's current anchor mode. If the id is unknown or the position does not
			// resolve, the old anchor stays and the method returns false.
			Anchor newAnchor = createViewAnchor(position,  view.mAnchor.mAnchorMode);
			if (newAnchor != null) {
				// The new anchor has no projected point until the next postDraw, so the view keeps
				// its old margins until then.
				view.mAnchor = newAnchor;
		        mSurfaceView.requestRedraw();
		        return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean setOverlayAnchor(String overlayViewId, String placeId) {
		AnchoredView view = mViews.get(overlayViewId);
		if (view != null) {
			// Same flow as the position overload, but it resolves the anchor through the place's
			// POI.
			Anchor newAnchor = createViewAnchor(placeId, view.mAnchor.mAnchorMode);
			if (newAnchor != null) {
				view.mAnchor = newAnchor;
		        mSurfaceView.requestRedraw();
		        return true;
			}
		}
		return false;
	}
	
    /* >>>>>>>>>> Overlay layout functions <<<<<<<<<< */

    /**
     * Reorders overlay views according to depth, must be called on UI thread
     * to avoid swapping and to update overlay views location on screen.
     * <p>
     * Goal of reordering is to be able to click first overlay view that is
     *  drawn over others.
     * <p>
     * List of overlay views must be fetched under engine thread (display event)
      */
    void reorderOverlayViews(Collection<String> overlayViews) {
        // Every view is removed and the visible ones are re-added in ascending key order. A
        // FrameLayout draws later children over earlier ones, so the view with the largest
        // inverse-depth key ends up on top and receives touches first.
        mOverlayContainer.removeAllViews();
        for (String overlayViewId : overlayViews) {
            AnchoredView view = mViews.get(overlayViewId);
            // addView throws if the child already has a parent. The check also skips ids that were
            // removed after postDraw listed them.
            if (view != null && view.mView.getParent() == null) {
                mOverlayContainer.addView(view.mView);
            }
        }
    }

    /**
     * Only views that are attached and already projected are positioned. Detached views keep stale
     * params until they are attached again.
     */
    void updateAnchorOverlayViews() {
        for (AnchoredView view : mViews.values()) {
            if (view != null && view.mAnchor.mPoint != null && view.mView.getParent() != null) {
                updateAnchorViewLocationOnScreen(view);
            }
        }
    }

    /**
     * Example: surface 1000x800, point x=0.5 and y=0.25, view measured 100x40, mode BOTTOM_CENTER.
     * That gives left 500-50=450 and top 800*(1-0.25)-40=560. The cast relies on the view's parent
     * being the FrameLayout container.
     */
    void updateAnchorViewLocationOnScreen(AnchoredView view) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.mView.getLayoutParams();
        // Update position on screen according to anchor point
        params.leftMargin = (int)((mSurfaceView.getWidth()*view.mAnchor.mPoint.x));
        params.topMargin = (int)(mSurfaceView.getHeight()*(1.0d - view.mAnchor.mPoint.y));
        // Update view size given Layout and given AnchorView
        params.height = view.mView.getMeasuredHeight();
        params.width = view.mView.getMeasuredWidth();
        // Left-side modes fall to default and keep the point at the view's left edge.
        switch(view.mAnchor.mAnchorMode)
        {
            case TOP_RIGHT:
            case CENTER_RIGHT:
            case BOTTOM_RIGHT:
                params.leftMargin -= 1*params.width;
                break;
            case TOP_CENTER:
            case CENTER:
            case BOTTOM_CENTER:
                params.leftMargin -= params.width/2;
                break;
            default:
                break;
        }
        // Top-side modes fall to default and keep the point at the view's top edge.
        switch(view.mAnchor.mAnchorMode)
        {
            case CENTER_LEFT:
            case CENTER:
            case CENTER_RIGHT:
                params.topMargin -= params.height/2;
                break;
            case BOTTOM_LEFT:
            case BOTTOM_CENTER:
            case BOTTOM_RIGHT:
                params.topMargin -= 1*params.height;
                break;
            default:
                break;
        }
        // Changing margins on the existing params object does not relayout the view by itself;
        // requestLayout applies the new margins.
        view.mView.requestLayout();
    }

    /* >>>>>>>>>> Signals <<<<<<<<<< */

    // Store map for later use
    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {
        @Override
        public void handleSignal(VMEMapLoadedSignal signal) {
            // These three fields back every engine call, redraw and container change, so adds
            // before this signal cannot work.
            mVgApplication      = signal.mVgApplication;
            mSurfaceView        = signal.mVgSurfaceView;
            mOverlayContainer   = signal.mOverlayContainer;
        }
    }
	
    // Store venue layout for later use
    @SignalHandler(signal = VMEParametersLoadedSignal.class)
    public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal> {
        @Override
        public void handleSignal(VMEParametersLoadedSignal signal) {
            mVenueLayout           = signal.mVenueLayout;
        }
    }

    // Store poi dao for later use
    @SignalHandler(signal = VMEPlaceDataLoadedSignal.class)
    public class PlaceDataLoadedHandler extends VgAfSignalHandler<VMEPlaceDataLoadedSignal> {
        @Override
        public void handleSignal(VMEPlaceDataLoadedSignal signal) {
            mPoiDao = signal.mPoiDao;
        }
    }

    @SignalHandler(signal = VMEPositionUtilsReadySignal.class)
    public class PositionUtilsReadyHandler extends VgAfSignalHandler<VMEPositionUtilsReadySignal> {
        @Override
        public void handleSignal(VMEPositionUtilsReadySignal signal) {
            mPositionUtils = signal.mPositionUtils;
        }
    }

	/* Track focused layer and underground status for overlay visibility */
	@SignalHandler(signal = VMEExploreSignal.class)
	public class ExploreHandler extends VgAfSignalHandler<VMEExploreSignal> {
		@Override
		public void handleSignal(final VMEExploreSignal signal) {
            // The global view always focuses the global layer above ground, which shows
            // global-layer anchors and hides anchors on floor layers.
            if (signal.mViewMode == VMEViewMode.GLOBAL) {
                mFocusedLayer = mVenueLayout.mGlobalLayerName;
                mFocusedUnderground = false;
            }
            else {
                // The building and floor are looked up from the scene, and a negative level index
                // marks the floor as underground. An unknown building or floor leaves the previous
                // focus unchanged.
                VMEBuilding building = mVenueLayout.mBuildings.get(signal.mScene.getBuildingID());
                if (building != null) {
                    VMEFloor floor = building.mFloors.get(signal.mScene.getFloorID());
                    if (floor != null) {
                        mFocusedUnderground = floor.mLevelIndex < 0;
                        mFocusedLayer = floor.mLayer;
                    }
                }
            }
		}
	}

}
