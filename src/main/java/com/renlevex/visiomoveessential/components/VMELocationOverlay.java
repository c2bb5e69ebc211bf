/*
 * Draws the user's location on the map as up to three engine points: a pin, an accuracy marker
 * scaled from the reported accuracy, and a heading marker turned to the compass azimuth. Signal
 * handlers collect the engine application, surface view, resource manager, venue layout,
 * parameters and position utilities, and all of these must arrive before location data, because
 * the update path reads them. Location updates and removals are queued onto the surface view's GL
 * thread, where they run under this component's monitor. Each point is built lazily with the empty
 * texture and gets its real icon when the resource manager reports it ready.
 */
package com.renlevex.visiomoveessential.components;

import android.net.Uri;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgAltitudeMode;
import com.renlevex.libVisioMove.VgAnchorMode;
import com.renlevex.libVisioMove.VgAnimationChannels;
import com.renlevex.libVisioMove.VgAnimationDescriptor;
import com.renlevex.libVisioMove.VgAnimationDescriptorRefPtr;
import com.renlevex.libVisioMove.VgAnimationRefPtr;
import com.renlevex.libVisioMove.VgFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgIconMarkerDescriptor;
import com.renlevex.libVisioMove.VgIconMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgOrientation;
import com.renlevex.libVisioMove.VgOrientationType;
import com.renlevex.libVisioMove.VgPointDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptor;
import com.renlevex.libVisioMove.VgVectorInterpolationFunctorDescriptorRefPtr;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.model.VMEAppParams;
import com.renlevex.visiomoveessential.model.VMELocation;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.signals.VMECompassDataSignal;
import com.renlevex.visiomoveessential.signals.VMECompassStateSignal;
import com.renlevex.visiomoveessential.signals.VMELocationDataSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPositionUtilsReadySignal;
import com.renlevex.visiomoveessential.utils.VMELayoutSpecification;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

//! The Location Overlay component displays the user position and heading 
 /*! \ingroup group_msgFlow_component
 */
@Component
public class VMELocationOverlay
        extends VgAfComponent
{
  private final float     cGeometryScaleConstant = 1.0F;
  /**
   * Scale given to the pin and heading points; the accuracy point starts at 1 and is rescaled on
   * each fix instead.
   */
  private final float     cGeometryScale = 30.0F;
  /**
   * Constant-size distance for the pin and heading; the accuracy point uses
   * cGeometryConstantSizeDistanceDetermineByScale (0) instead.
   */
  private final float     cGeometryConstantSizeDistance = 200.0F;

  private final float     cGeometryConstantSizeDistanceDetermineByScale = 0.0F;
  /**
   * Visibility ramp shared by all three points: visible from 0, fading starts at 900 and is
   * complete at 1000.
   */
  private final float     cVisibilityRampStartVisible = 0.0F;
  private final float     cVisibilityRampFullyVisible = 0.0F;
  private final float     cVisibilityRampStartInvisible = 900.0F;
  private final float     cVisibilityRampFullyInvisible = 1000.0F;
	
	/**
	 * Engine handles for the three markers; null or invalid means the matching create method will
	 * build the point again, and the remove methods reset them to null.
	 */
	private VgPointRefPtr mPin;
  private VgPointRefPtr mHeading;
  private VgPointRefPtr mAccuracy;

  /**
   * Key under which the move animation is stored on each point, so a later fix can find, stop or
   * replace the previous one.
   */
  private static final String sAnimName = "LocationOverlayAnimation";

  /**
   * Set by MapLoadedHandler; the create methods and the queued update and removal tasks rely on
   * these being non-null.
   */
  private VMEResourceManager mResourceManager;
  private VgIApplication mVgApplication;
  private VMESurfaceView mVgSurfaceView;
	/**
	 * Set by ParametersLoadedHandler and PositionUtilsReadyHandler; the update reads the venue
	 * layout and position utils, and compass data reads the app params.
	 */
	private VMEAppParams mAppParams;
	private VMEPositionUtils mPositionUtils;
	private VMEVenueLayout mVenueLayout;

  
  public VMELocationOverlay(final VgAfStateMachine stateMachine,
      final JSONObject descriptor)
      throws JSONException
  {
    super(stateMachine, descriptor);
  }
  
  /**
   * Builds the accuracy point only when none exists, so calling it on every fix is cheap. It uses
   * scale 1, a zero constant-size distance and a centred anchor; its real size comes from setScale
   * in updateLocationOverlayInThreadGL. The icon starts as the empty texture and is swapped for
   * marker_location_accuracy in the callback, where marker 0 is the single marker added here.
   */
  private void createAccuracy () {
    if (mAccuracy == null || !mAccuracy.isValid()) {
    	VgPointDescriptorRefPtr pointDesc = VgPointDescriptor.create ();
    	
      pointDesc.setMAltitudeMode (VgAltitudeMode.eAbsolute);
      pointDesc.setMGeometryConstantSizeDistance (cGeometryConstantSizeDistanceDetermineByScale);
      pointDesc.setMVisibilityRampStartVisible (cVisibilityRampStartVisible);
      pointDesc.setMVisibilityRampFullyVisible (cVisibilityRampFullyVisible);
      pointDesc.setMVisibilityRampStartInvisible (cVisibilityRampStartInvisible);
      pointDesc.setMVisibilityRampFullyInvisible (cVisibilityRampFullyInvisible);
      pointDesc.setMAnchorPosition (VgAnchorMode.eVgCenter);

      VgIconMarkerDescriptorRefPtr iconMarkerDesc = VgIconMarkerDescriptor.create ();
      iconMarkerDesc.setMIcon (mResourceManager.getTextureEmpty ());
      VgMarkerDescriptorRefPtr markerDesc = new VgMarkerDescriptorRefPtr (iconMarkerDesc);
      pointDesc.getMMarkerDescriptors().add(markerDesc);
      pointDesc.setMZIndex (VMELayoutSpecification.VMEZIndexOrder.LOCATION_MARKER_ACCURACY_OVERLAY.getValue ());
      pointDesc.setMDrawOnTop (true);
      pointDesc.setMScale (1.0f);
      pointDesc.setMHeadingOrientationType (VgOrientationType.eVgOrientationFixed);
      pointDesc.setMPitchOrientationType (VgOrientationType.eVgOrientationFixed);
      pointDesc.setMRollOrientationType (VgOrientationType.eVgOrientationFixed);
      
      VgPointRefPtr point = mVgApplication.editEngine ().editInstanceFactory ().instantiate (pointDesc);
      
      // If instantiation fails the field keeps its old value, so the next call tries again.
      if (point!= null && point.isValid ()) {
        mAccuracy = point;
        
        Uri path = VMEResourceManager.getUriForDrawable (mStateMachine.getContext(), R.drawable.marker_location_accuracy);
        
        mResourceManager.getTexture (path.toString(), new VMEResourceManager.VMETextureReadyCallback () {
          @Override
          public void onTextureReady (VgITextureRefPtr iTexture) {
            // A failed texture load leaves the empty icon in place.
            if (iTexture != null && iTexture.isValid ()) {
              mAccuracy.editMarker (0).asIconMarker ().setIcon (iTexture);
            }
          }
        });
      }
    }
  }
  
  /**
   * Same lazy build as createAccuracy but with scale 30, constant-size distance 200 and the
   * heading icon; its orientation types are fixed, and updateHeading sets the azimuth explicitly.
   */
  private void createHeading () {
    if (mHeading == null || !mHeading.isValid ()) {
    	VgPointDescriptorRefPtr pointDesc = VgPointDescriptor.create ();
    	
      pointDesc.setMAltitudeMode (VgAltitudeMode.eAbsolute);
      pointDesc.setMGeometryConstantSizeDistance (cGeometryConstantSizeDistance);
      pointDesc.setMVisibilityRampStartVisible (cVisibilityRampStartVisible);
      pointDesc.setMVisibilityRampFullyVisible (cVisibilityRampFullyVisible);
      pointDesc.setMVisibilityRampStartInvisible (cVisibilityRampStartInvisible);
      pointDesc.setMVisibilityRampFullyInvisible (cVisibilityRampFullyInvisible);
      pointDesc.setMAnchorPosition (VgAnchorMode.eVgCenter);

      VgIconMarkerDescriptorRefPtr iconMarkerDesc = VgIconMarkerDescriptor.create ();
      iconMarkerDesc.setMIcon (mResourceManager.getTextureEmpty ());
      VgMarkerDescriptorRefPtr markerDesc = new VgMarkerDescriptorRefPtr (iconMarkerDesc);
      pointDesc.getMMarkerDescriptors().add(markerDesc);
      pointDesc.setMZIndex (VMELayoutSpecification.VMEZIndexOrder.LOCATION_MARKER_HEADING_OVERLAY.getValue ());
      pointDesc.setMDrawOnTop (true);
      pointDesc.setMScale (cGeometryScale);
      pointDesc.setMHeadingOrientationType (VgOrientationType.eVgOrientationFixed);
      pointDesc.setMPitchOrientationType (VgOrientationType.eVgOrientationFixed);
      pointDesc.setMRollOrientationType (VgOrientationType.eVgOrientationFixed);
      
      
      
      VgPointRefPtr point = mVgApplication.editEngine ().editInstanceFactory ().instantiate (pointDesc);
      
      if (point != null && point.isValid ()) {
        mHeading = point;
        
        Uri path = VMEResourceManager.getUriForDrawable (mStateMachine.getContext(), R.drawable.marker_location_heading);

        mResourceManager.getTexture (path.toString (), new VMEResourceManager.VMETextureReadyCallback () {
          @Override
          public void onTextureReady (VgITextureRefPtr iTexture) {
            if (iTexture != null && iTexture.isValid ()) {
              mHeading.editMarker (0).asIconMarker ().setIcon (iTexture);
            }
          }
        });
      }
    }
  }
  
  /**
   * Lazy build of the pin, anchored at bottom centre rather than centred like the other two
   * points; unlike them it sets no orientation types.
   */
  private void createPin () {
  	
    if (mPin == null || !mPin.isValid ()) {
    	VgPointDescriptorRefPtr pointDesc = VgPointDescriptor.create ();
    	
      pointDesc.setMAltitudeMode (VgAltitudeMode.eAbsolute);
      pointDesc.setMGeometryConstantSizeDistance (cGeometryConstantSizeDistance);
      pointDesc.setMVisibilityRampStartVisible (cVisibilityRampStartVisible);
      pointDesc.setMVisibilityRampFullyVisible (cVisibilityRampFullyVisible);
      pointDesc.setMVisibilityRampStartInvisible (cVisibilityRampStartInvisible);
      pointDesc.setMVisibilityRampFullyInvisible (cVisibilityRampFullyInvisible);
      pointDesc.setMAnchorPosition (VgAnchorMode.eVgBottomCenter);

      VgIconMarkerDescriptorRefPtr iconMarkerDesc = VgIconMarkerDescriptor.create ();
      iconMarkerDesc.setMIcon (mResourceManager.getTextureEmpty ());
      VgMarkerDescriptorRefPtr markerDesc = new VgMarkerDescriptorRefPtr (iconMarkerDesc);
      pointDesc.getMMarkerDescriptors().add(markerDesc);
      pointDesc.setMZIndex (VMELayoutSpecification.VMEZIndexOrder.LOCATION_MARKER_OVERLAY.getValue ());
      pointDesc.setMDrawOnTop (true);
      pointDesc.setMScale (cGeometryScale);
      
      
      
      VgPointRefPtr point = mVgApplication.editEngine ().editInstanceFactory ().instantiate (pointDesc);
      pointDesc.set(null);
      
      if (point != null && point.isValid ()) {
        mPin = point;
        
        Uri path = VMEResourceManager.getUriForDrawable (mStateMachine.getContext(), R.drawable.marker_position);
        
        mResourceManager.getTexture (path.toString (),
            new VMEResourceManager.VMETextureReadyCallback () {
            @Override
            public void onTextureReady (VgITextureRefPtr iTexture) {
              if (iTexture != null && iTexture.isValid ()) {
                mPin.editMarker (0).asIconMarker ().setIcon (iTexture);
              }
            }
          });
      }
    }
  }
  
  /**
   * Detaches the point from its layer, clears the named animation and releases the engine
   * reference before nulling the field, so the next createAccuracy builds a fresh point; a null or
   * invalid point is left untouched.
   */
  private void removeAccuracy () {
    if (mAccuracy != null && mAccuracy.isValid ()) {
      mAccuracy.setLayer(VgLayerRefPtr.getNull());
      mAccuracy.setAnimation(sAnimName, VgAnimationRefPtr.getNull ());
      mAccuracy.set(null);
      mAccuracy = null;
    }
  }
  
  /**
   * Same teardown as removeAccuracy, for the heading point.
   */
  private void removeHeading () {
    if (mHeading != null && mHeading.isValid ()) {
      mHeading.setLayer(VgLayerRefPtr.getNull());
      mHeading.setAnimation(sAnimName, VgAnimationRefPtr.getNull ());
      mHeading.set(null);
      mHeading = null;
    }
  }
  
  private void removeLocationOverlay () {
  	if (mVgSurfaceView == null) {
  	  return; // the map never loaded: nothing to remove
  	}
  	// Engine points are changed on the surface view's GL thread, as for updates.
  	mVgSurfaceView.queueEvent(new Runnable() {
    	@Override
    	public void run () {
        removeLocationOverlayInThreadGL ();
    	}
    });
  }
  
  /**
   * synchronized uses the same monitor as the block in updateLocationOverlayInThreadGL, so a
   * removal and an update never run at the same time.
   */
  private synchronized void removeLocationOverlayInThreadGL () {
    removePin ();
    removeHeading ();
    removeAccuracy ();
  }
  
  private void removePin () {
    if (mPin != null && mPin.isValid ()) {
      mPin.setLayer(VgLayerRefPtr.getNull());
      mPin.setAnimation(sAnimName, VgAnimationRefPtr.getNull ());
      mPin.set(null);
      mPin = null;
    }
  }
  
  /**
   * Builds the heading point if needed and sets only its azimuth; it runs on the caller's thread
   * rather than through the GL queue, and the point gets its position and layer from the next
   * location update.
   */
  private void updateHeading (float iAzimuth) {
    createHeading ();
    VgOrientation orientation = new VgOrientation ();
    orientation.setMAzimuth (iAzimuth);
    mHeading.setOrientation (orientation);
  }
  
  private void updateLocationOverlay (final VMELocation iLocation) {
  	// The queued task receives a new VMELocation built from the signal's one rather than the
  	// signal's own object.
  	final VMELocation lLocation = new VMELocation (iLocation);
  	mVgSurfaceView.queueEvent (new Runnable () {
  		@Override
  		public void run () {
  			updateLocationOverlayInThreadGL (lLocation);
  		}
  	});
  }
  
  /**
   * Places the markers for one fix. The fix's scene is mapped to a layer name through the venue
   * layout; if the engine has no such layer the fix is ignored. The pin is built if missing, the
   * accuracy point only when accuracy is positive, and the heading point is moved only if compass
   * data has already built it.
   */
  private void updateLocationOverlayInThreadGL (final VMELocation iLocation) {
    synchronized (this) {
      final VMEPosition lPosition = iLocation.getPosition ();
      final String lLayerName = mVenueLayout.getLayerName (lPosition.getScene ());
      
      VgLayerRefPtr lLayer = mVgApplication.editEngine ().editLayerManager ().editLayer (lLayerName);
        
      if (lLayer != null && lLayer.isValid ()) {
        createPin ();

        if (iLocation.getAccuracy () > 0) {
          createAccuracy ();
        }
        
        // The pin's position is read before it moves and becomes the animation start.
        VgPosition lOldPosition = mPositionUtils.geoConvertToWGS84 (this.mPin.getPosition ());
        VgPosition lNewPosition = mPositionUtils.convertVMEPosition (iLocation.getPosition ());
        // Altitude is forced to 0 whatever the fix carries.
        lNewPosition.setMZOrAltitude (0);
        
        VgAnimationRefPtr lAnim = VgAnimationRefPtr.getNull ();
        
        // Animate only when the pin stays on the same layer and actually moves
        boolean lNeedAnim = mPin.getLayer () != null && mPin.getLayer ().isValid () 
              && mPin.getLayer ().getName ().equals (lLayer.getName ()) 
              && mPositionUtils.computeDistance (lOldPosition, lNewPosition) >= 0.1;
        
        // Example: a freshly built pin has no layer yet, so the first fix places it directly; a
        // later fix on the same layer at distance 3 animates, while one at 0.05 or on another
        // layer jumps.
        if (lNeedAnim) {
          VgAnimationDescriptorRefPtr animationDesc = VgAnimationDescriptor.create ();
          
          VgVectorInterpolationFunctorDescriptorRefPtr pointFunctor = VgVectorInterpolationFunctorDescriptor.create ();

          // Linear interpolation (cubic off) from the old to the new position over 0.5, the same
          // length as the animation duration.
          pointFunctor.setMStartTime (0);
          pointFunctor.setMStartPosition (lOldPosition);
          pointFunctor.setMEndPosition (lNewPosition);
          pointFunctor.setMEndTime (0.5f);
          
          animationDesc.setMDuration (0.5f);
          
          pointFunctor.setMCubic (false);

          VgFunctorDescriptorRefPtr functorDesc = new VgFunctorDescriptorRefPtr (pointFunctor);
          
          // The interpolation is bound to the position channel.
          animationDesc.getMFunctorDescriptors().set(VgAnimationChannels.getMscPositionChannel (), functorDesc);
          
          // One animation instance is shared by pin, accuracy and heading so all three move
          // together.
          lAnim = mVgApplication.editEngine ().editInstanceFactory ().instantiate(animationDesc);
        }
        
        if (mPin != null && mPin.isValid ()) {
          VgAnimationRefPtr prevAnim = mPin.editAnimation (sAnimName);
          
          // An unfinished move is stopped before the new animation or position replaces it.
          if (prevAnim.isValid() && prevAnim.isPlaying ()) {
            prevAnim.stop ();
          }
          
          if (lNeedAnim) {
            mPin.setAnimation (sAnimName, lAnim);
          } else {
            mPin.setPosition (lNewPosition);
          }
          // The layer is set on every fix, after the position or animation, so a fix on another
          // scene moves the point to that layer.
          mPin.setLayer (lLayer);
        }
        
        if (mAccuracy != null && mAccuracy.isValid ()) {
          if (lNeedAnim) {
            mAccuracy.setAnimation (sAnimName, lAnim);
          } else {
            mAccuracy.setPosition (lNewPosition);
          }
          mAccuracy.setLayer (lLayer);
          
          // Scale is twice the reported accuracy, e.g. accuracy 5 gives scale 10; a fix with
          // accuracy 0 builds no accuracy point, but an existing one gets scale 0.
          mAccuracy.setScale ((float)(2.0 * iLocation.getAccuracy ()));
        }
        
        if (mHeading != null && mHeading.isValid ()) {
          if (lNeedAnim) {
          	mHeading.setAnimation (sAnimName, lAnim);
          } else {
          	mHeading.setPosition (lNewPosition);
          }
          mHeading.setLayer (lLayer);
        }
        
        // Started last, once the shared animation is attached to every point.
        if (lNeedAnim) {
          lAnim.start ();
        }
      }
    }
  }
  
	@Override
  public void dispose () {
    removeLocationOverlay ();
    mVgApplication = null;
		super.dispose ();
	}

	/**
	 * Stores the converter used between VME and engine positions and for the move distance.
	 */
	@SignalHandler(signal = VMEPositionUtilsReadySignal.class)
    public class PositionUtilsReadyHandler
        extends
        VgAfSignalHandler<VMEPositionUtilsReadySignal>
    {

		@Override
		public void handleSignal (VMEPositionUtilsReadySignal iSignal)
		{
			mPositionUtils = iSignal.mPositionUtils;
		}
    }

	/**
	 * Turning the compass off removes the heading point; turning it on creates nothing until
	 * compass data arrives.
	 */
	@SignalHandler(signal = VMECompassStateSignal.class)
    public class CompassStateHandler
        extends
        VgAfSignalHandler<VMECompassStateSignal>
    {

		@Override
		public void handleSignal (VMECompassStateSignal iSignal)
		{
			if (!iSignal.mEnabled) {
				removeHeading ();
			}
		}
    }

  /**
   * Element 0 of the compass data is used as the azimuth and any other elements are ignored;
   * updates are dropped while the compass params say disabled.
   */
  @SignalHandler(signal = VMECompassDataSignal.class)
  public class CompassDataHandler
      extends
      VgAfSignalHandler<VMECompassDataSignal>
  {

    @Override
    public void handleSignal (VMECompassDataSignal iSignal)
    {
    	if (mAppParams.mCompassParams.mEnabled) {
		      float azimuth = (float)iSignal.mData[0];
		      updateHeading (azimuth);
    		
    	}
    }
  }

  /**
   * A null location clears every marker; otherwise the fix is queued for the GL thread.
   */
  @SignalHandler(signal = VMELocationDataSignal.class)
  public class LocationDataHandler
      extends VgAfSignalHandler<VMELocationDataSignal>
  {
    @Override
    public void handleSignal (VMELocationDataSignal iSignal)
    {
      if (iSignal.mLocation != null) {
        updateLocationOverlay (iSignal.mLocation);
      } else {
        removeLocationOverlay ();
      }
    }
  }

  /**
   * Supplies the engine, surface view and resource manager that the create and update paths need;
   * the resource manager is looked up under the component name resourceManager.
   */
  @SignalHandler(signal = VMEMapLoadedSignal.class)
  public class MapLoadedHandler
      extends VgAfSignalHandler<VMEMapLoadedSignal>
  {
    @Override
    public void handleSignal (VMEMapLoadedSignal iSignal)
    {
    	mVgApplication = iSignal.mVgApplication;
    	mResourceManager = (VMEResourceManager) mStateMachine.getComponent ("resourceManager");
      mVgSurfaceView = iSignal.mVgSurfaceView;
    }
  }

  /**
   * Supplies the venue layout that maps scenes to layers and the parameters read by compass data.
   */
  @SignalHandler(signal = VMEParametersLoadedSignal.class)
  public class ParametersLoadedHandler
      extends VgAfSignalHandler<VMEParametersLoadedSignal>
  {
    @Override
    public void handleSignal (VMEParametersLoadedSignal iSignal)
    {
    	mVenueLayout = iSignal.mVenueLayout;
    	mAppParams = iSignal.mAppParams;
    }
  }
}
