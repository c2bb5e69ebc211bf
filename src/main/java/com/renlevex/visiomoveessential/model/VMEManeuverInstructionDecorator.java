/*
 * Places one icon marker at the end point of a navigation instruction and restyles it as the
 * current instruction changes. Construction, update, setVisible and dispose only hand work to the
 * surface view's runOrQueueEvent, and the matching ThreadGL method does the engine work there.
 * Creation builds a point descriptor with an empty icon, instantiates it into mPoint, then swaps
 * in the maneuver's drawable once the resource manager reports the texture ready. update scales
 * and orders the marker by whether its instruction is the current one, setVisible attaches it to
 * or detaches it from the instruction's layer, and dispose detaches and releases it and drops the
 * engine references.
 */
package com.renlevex.visiomoveessential.model;

import android.content.Context;
import android.net.Uri;

import com.renlevex.libVisioMove.VgAnchorMode;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgIconMarkerDescriptor;
import com.renlevex.libVisioMove.VgIconMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgInstanceFactory;
import com.renlevex.libVisioMove.VgLayerManager;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgManeuverType;
import com.renlevex.libVisioMove.VgMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgMarkerRefPtr;
import com.renlevex.libVisioMove.VgOrientationType;
import com.renlevex.libVisioMove.VgPointDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.components.VMEResourceManager;
import com.renlevex.visiomoveessential.utils.VMELayoutSpecification;
import com.renlevex.visiomoveessential.utils.VMENavigationUtils;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;

/** Decorate one instruction with a marker of the maneuver it represents. */
public class VMEManeuverInstructionDecorator extends VMEInstructionDecorator{

  /**
   * Altitude written into the marker position, replacing the Z of the instruction's last position.
   */
  static final double sManeuverAltitude = 1.5;

  VMEPositionUtils                          mPositionUtils;
  double                                    mRouteWidth;
  VgINavigationInstructionConstRefPtr       mVgInstruction;
  VgManeuverType                            mManeuverType;
  VgIApplication                            mVgApplication;
  VgLayerManager                            mVgLayerManager;
  VgInstanceFactory                         mVgInstanceFactory;
  VgSurfaceView                             mVgSurfaceView;
  /**
   * Engine point holding the single icon marker; null until the queued creation has run, and null
   * again after disposal.
   */
  VgPointRefPtr                             mPoint;
  VMEResourceManager                        mResourceManager;
  Context                                   mContext;
  // Geometry appearance.
  private final float                      cGeometryConstantSizeDistance = 150.0f;

  // Visibility ramp information.
  private final float                      cVisibilityRampStartVisible   = 0.0f;
  /**
   * Start and fully visible are both zero, so there is no fade-in; the marker only fades out,
   * between 900 and 1000 on the ramp.
   */
  private final float                      cVisibilityRampFullyVisible   = 0.0f;
  private final float                      cVisibilityRampStartInvisible = 900.0f;
  private final float                      cVisibilityRampFullyInvisible = 1000.0f;

  public VMEManeuverInstructionDecorator(Context pContext,
                                        VMEResourceManager pResourceManager,
                                        VgSurfaceView pVgSurfaceView,
                                        VgINavigationInstructionConstRefPtr pVgInstruction,
                                        VgManeuverType pManeuverType,
                                        VMEPositionUtils pPositionUtils,
                                        double pRouteWidth) {
    mContext = pContext;
    mResourceManager = pResourceManager;
    mVgSurfaceView = pVgSurfaceView;
    mVgInstruction = pVgInstruction;
    mPositionUtils = pPositionUtils;
    mRouteWidth = pRouteWidth;

    mVgApplication = mVgSurfaceView.getApplication();
    mVgLayerManager = mVgSurfaceView.getApplication().editEngine().editLayerManager();
    mVgInstanceFactory =
        mVgSurfaceView.getApplication().editEngine().editInstanceFactory();
    mManeuverType = pManeuverType;
    // Called last because the queued creation reads every field assigned above.
    createManeuver();

  }

  /** Create the maneuver marker on the GL thread. */
  private void createManeuver() {
      createManeuverThreadSafe();
  }

  private void createManeuverThreadGL() {
    // Runs on the GL thread; fills mPoint, which update, setVisible and dispose all depend on.
    VgPointDescriptorRefPtr pointDescriptor = VgPointDescriptor.create();
    VgIconMarkerDescriptorRefPtr iconDescriptor = VgIconMarkerDescriptor.create();
    // The empty texture lets the point be instantiated at once; the real icon replaces it later in
    // the texture callback.
    iconDescriptor.setMIcon(mResourceManager.getTextureEmpty());
    VgMarkerDescriptorRefPtr markerDescriptor = new VgMarkerDescriptorRefPtr(iconDescriptor);
    pointDescriptor.getMMarkerDescriptors().add(markerDescriptor);
    pointDescriptor.setMVisibilityRampStartVisible(cVisibilityRampStartVisible);
    pointDescriptor.setMVisibilityRampFullyVisible(cVisibilityRampFullyVisible);
    pointDescriptor.setMVisibilityRampStartInvisible(cVisibilityRampStartInvisible);
    pointDescriptor.setMVisibilityRampFullyInvisible(cVisibilityRampFullyInvisible);
    pointDescriptor.setMGeometryConstantSizeDistance(cGeometryConstantSizeDistance);
    // The marker goes at the last instruction position, so the instruction must carry at least one
    // position.
    VgPositionVector vector = mVgInstruction.getInstructionPositions();
    VgPosition pos = vector.get(vector.size()-1);
    pos.setMZOrAltitude(sManeuverAltitude);
    pointDescriptor.setMPosition(pos);
    // Going up, going down and changing layer are grouped together and get the same camera-facing
    // orientation.
    boolean stairInstruction = (mManeuverType == VgManeuverType.eVgManeuverTypeGoDown
                                || mManeuverType == VgManeuverType.eVgManeuverTypeGoUp
                                || mManeuverType == VgManeuverType.eVgManeuverTypeChangeLayer);
    if (stairInstruction) {
      // These markers turn to face the camera in heading and pitch instead of following the route
      // direction.
      pointDescriptor.setMHeadingOrientationType(VgOrientationType.eVgOrientationCameraFacing);
      pointDescriptor.setMPitchOrientationType(VgOrientationType.eVgOrientationCameraFacing);
      pointDescriptor.setMRollOrientationType(VgOrientationType.eVgOrientationFixedModulo180degrees);
    } else {
      pointDescriptor.setMHeadingOrientationType(VgOrientationType.eVgOrientationFixed);
      pointDescriptor.setMPitchOrientationType(VgOrientationType.eVgOrientationFixed);
      pointDescriptor.setMRollOrientationType(VgOrientationType.eVgOrientationFixed);
      // With a single position there is no segment to measure, so the heading is left at the
      // descriptor's default.
      if (vector.size() > 1) {
        // Heading runs from the second-to-last to the last position, so the icon points along the
        // instruction's final segment.
        double heading = mPositionUtils.computeHeadingAngle(vector.get(vector.size()-2), vector.get(vector.size() - 1));
        pointDescriptor.setMHeading(heading);
      }
    }
    pointDescriptor.setMAnchorPosition(VgAnchorMode.eVgCenter);
    pointDescriptor.setMDrawOnTop(true);
    mPoint = mVgInstanceFactory.instantiate(pointDescriptor);
    int markerRes = VMENavigationUtils.getMarkerResForManeuverType(mManeuverType);
    // A result of 0 is treated as having no drawable for this maneuver type, and the marker keeps
    // its empty icon.
    if (markerRes == 0) {
      return;
    }
    Uri uri = VMEResourceManager.getUriForDrawable(mContext, markerRes);
    // The callback may fire after this method returns; the icon is replaced only for a valid
    // texture, and marker 0 is the single icon added above.
    mResourceManager.getTexture(uri.toString(),
        new VMEResourceManager.VMETextureReadyCallback() {
          @Override public void onTextureReady(VgITextureRefPtr texture) {
            if (texture != null && texture.isValid()) {
              mPoint.editMarker(0).asIconMarker().setIcon(texture);
            }
          }
        }
    );
  }

  private void createManeuverThreadSafe() {
    mVgSurfaceView.runOrQueueEvent(
        new Runnable() {
          @Override
          public void run() {
            createManeuverThreadGL();
          }
        });
  }

  /** Dispose the maneuver marker on the GL thread. */

  private void disposeThreadSafe() {
    mVgSurfaceView.runOrQueueEvent(new Runnable() {
      @Override
      public void run() {
        disposeThreadGL();
      }
    });
  }
  /** Set the visibility of the maneuver marker on the GL thread. */
  private void setVisibleThreadSafe(final boolean pVisibility) {
    mVgSurfaceView.runOrQueueEvent(new Runnable() {
      @Override
      public void run() {
        setVisibleThreadGL(pVisibility);
      }
    });
  }

  /**
   * Example: with mRouteWidth 2.0, other instructions get scale 15.0 and the current one gets
   * 18.0.
   */
  private void updateThreadGL(final int index) {
    int indexLayer = (int) mVgInstruction.getIndex();
    double size = 7.5;
    float scale = (float) (mRouteWidth * size);
    // Subtracting the instruction index puts later maneuvers below earlier ones; e.g. index 3 sits
    // three below ROUTE_MANEUVRE_OVERLAY.
    int zIndex = VMELayoutSpecification.VMEZIndexOrder.ROUTE_MANEUVRE_OVERLAY.getValue() - indexLayer;
    if (indexLayer == index) {
      size = 9.0;
      scale = (float) (mRouteWidth * size);
      zIndex = VMELayoutSpecification.VMEZIndexOrder.ROUTE_MANEUVRE_CURRENT_OVERLAY.getValue();
    }
    // The guard covers an update that runs before creation or after disposal, when mPoint is null.
    if (mPoint != null && mPoint.isValid()) {
      VgMarkerRefPtr vgMarkerRefPtr = mPoint.editMarker(0);
      if (vgMarkerRefPtr != null && vgMarkerRefPtr.isValid()) {
        vgMarkerRefPtr.get().asIconMarker().setScale(scale);
      }
      mPoint.setZIndex(zIndex);
    }
  }

  private void updateThreadSafe(final int pCurrentInstructionIndex) {
    mVgSurfaceView.runOrQueueEvent(new Runnable() {
      @Override
      public void run() {
        updateThreadGL(pCurrentInstructionIndex);
      }
    });
  }

  @Override public void dispose() {
    disposeThreadSafe();
  }

  /**
   * Runs on the GL thread; clears the references, so later ThreadGL calls have no instruction or
   * layer manager to use.
   */
  public void disposeThreadGL() {
    if (mPoint != null && mPoint.isValid()) {
      // The point is first detached from its layer, then its reference is released.
      mPoint.setLayer(VgLayerRefPtr.getNull());
      mPoint.set(null);
      mPoint = null;
    }
    mVgInstruction = null;
    mVgApplication = null;
    mVgSurfaceView = null;
    mVgLayerManager = null;
  }

  @Override public void setVisible(boolean pVisibility) {
    setVisibleThreadSafe(pVisibility);
  }

  /**
   * Showing looks up the engine layer of the instruction; hiding uses the null layer, which
   * detaches the marker.
   */
  public void setVisibleThreadGL(boolean pVisibility) {
    VgLayerRefPtr layer = VgLayerRefPtr.getNull();
    if (pVisibility) {
      layer = new VgLayerRefPtr(mVgLayerManager.editLayer(mVgInstruction.getLayer()));
    }
    // Hiding always applies; showing applies only when the lookup gave a valid layer, otherwise
    // the marker keeps its current layer.
    if (layer != null && (layer.isValid() || !pVisibility)) {
      if (mPoint != null && mPoint.isValid()) {
        mPoint.setLayer(layer);
      }
    }
  }

  @Override public void update(int pCurrentInstructionIndex) {
    updateThreadSafe(pCurrentInstructionIndex);
  }
}
