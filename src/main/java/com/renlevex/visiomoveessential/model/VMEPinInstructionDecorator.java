/*
 * Shows a pin icon at the start of an instruction when its maneuver type is start, and at the
 * instruction's last position otherwise. Construction, setVisible and dispose each queue a
 * ThreadGL method through runOrQueueEvent. Creation instantiates a point with an empty icon and a
 * fixed z-order, then swaps in the maneuver's drawable when the resource manager delivers it. The
 * pin's look does not depend on the current instruction, so update does nothing.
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
import com.renlevex.libVisioMove.VgPointDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.components.VMEResourceManager;
import com.renlevex.visiomoveessential.utils.VMELayoutSpecification;
import com.renlevex.visiomoveessential.utils.VMENavigationUtils;

/** Decorate one instruction with a pin at its start or at its end. */
public class VMEPinInstructionDecorator extends VMEInstructionDecorator{

  VgINavigationInstructionConstRefPtr       mVgInstruction;

  VgManeuverType                            mManeuverType;
  VgIApplication                            mVgApplication;
  VgLayerManager                            mVgLayerManager;
  VgInstanceFactory                         mVgInstanceFactory;
  VgSurfaceView                             mVgSurfaceView;
  /**
   * Engine point holding the pin's single icon marker; null until the queued creation has run and
   * after disposal.
   */
  VgPointRefPtr                             mPoint;
  VMEResourceManager                        mResourceManager;
  Context                                   mContext;
  // Geometry appearance.
  private final float                      cGeometryConstantSizeDistance = 200.0f;

  // Visibility ramp information.
  private final float                      cVisibilityRampStartVisible   = 1.0f;
  /**
   * The pin fades in between 1 and 5 on the visibility ramp and fades out between 900 and 1000.
   */
  private final float                      cVisibilityRampFullyVisible   = 5.0f;
  private final float                      cVisibilityRampStartInvisible = 900.0f;
  private final float                      cVisibilityRampFullyInvisible = 1000.0f;

  public VMEPinInstructionDecorator(Context pContext, VMEResourceManager pResourceManager,
                                    VgSurfaceView pVgSurfaceView,
                                    VgINavigationInstructionConstRefPtr pVgInstruction,
                                    VgManeuverType pManeuverType) {
    mContext = pContext;
    mResourceManager = pResourceManager;
    mVgSurfaceView = pVgSurfaceView;
    mVgInstruction = pVgInstruction;

    mVgApplication = mVgSurfaceView.getApplication();
    mVgLayerManager = mVgSurfaceView.getApplication().editEngine().editLayerManager();
    mVgInstanceFactory =
        mVgSurfaceView.getApplication().editEngine().editInstanceFactory();
    mManeuverType = pManeuverType;
    // Called last because the queued creation reads the fields assigned above.
    createPin();

  }

  /** Create the pin marker on the GL thread. */
  private void createPin() {
    createPinThreadSafe();
  }

  private void createPinThreadGL() {
    VgPointDescriptorRefPtr pointDescriptor = VgPointDescriptor.create();
    // Fixed scale; unlike the maneuver marker, the pin is never rescaled by update.
    pointDescriptor.setMScale(20.0f);
    pointDescriptor.setMVisibilityRampStartVisible(cVisibilityRampStartVisible);
    pointDescriptor.setMVisibilityRampFullyVisible(cVisibilityRampFullyVisible);
    pointDescriptor.setMVisibilityRampStartInvisible(cVisibilityRampStartInvisible);
    pointDescriptor.setMVisibilityRampFullyInvisible(cVisibilityRampFullyInvisible);
    pointDescriptor.setMGeometryConstantSizeDistance(cGeometryConstantSizeDistance);
    // Anchoring at the bottom center makes the icon stand above its position rather than be
    // centered on it.
    pointDescriptor.setMAnchorPosition(VgAnchorMode.eVgBottomCenter);
    pointDescriptor.setMDrawOnTop(true);
    // The z-index is set once here, since update does not change it.
    pointDescriptor.setMZIndex(VMELayoutSpecification.VMEZIndexOrder.ROUTE_START_WAYPOINT_END_OVERLAY.getValue());
    VgIconMarkerDescriptorRefPtr iconDescriptor = VgIconMarkerDescriptor.create();
    // The empty texture lets the point be instantiated at once; the callback below replaces it.
    iconDescriptor.setMIcon(mResourceManager.getTextureEmpty());
    VgMarkerDescriptorRefPtr markerDescriptor = new VgMarkerDescriptorRefPtr(iconDescriptor);
    pointDescriptor.getMMarkerDescriptors().add(markerDescriptor);
    // Start pins use the instruction's own position; every other type uses the last instruction
    // position, so that list must not be empty.
    pointDescriptor.setMPosition(mManeuverType == VgManeuverType.eVgManeuverTypeStart
                                     ? mVgInstruction.getPosition()
                                     : mVgInstruction.getInstructionPositions()
                                         .get(mVgInstruction
                                                  .getInstructionPositions().size() - 1));
    mPoint = mVgInstanceFactory.instantiate(pointDescriptor);
    int markerRes = VMENavigationUtils.getMarkerResForManeuverType(mManeuverType);
    Uri uri = VMEResourceManager.getUriForDrawable(mContext, markerRes);
    // The icon is replaced only when a valid texture arrives; marker 0 is the single icon added
    // above.
    mResourceManager.getTexture(uri.toString(), new VMEResourceManager.VMETextureReadyCallback() {
      @Override public void onTextureReady(VgITextureRefPtr texture) {
        if (texture != null && texture.isValid()) {
          mPoint.editMarker(0).asIconMarker().setIcon(texture);
        }
      }
    });
  }

  private void createPinThreadSafe() {
    mVgSurfaceView.runOrQueueEvent(
      new Runnable() {
          @Override
          public void run() {
            createPinThreadGL();
          }
      });
  }


  /** Dispose the pin marker on the GL thread. */

  private void disposeThreadSafe() {
    mVgSurfaceView.runOrQueueEvent(new Runnable() {
      @Override
      public void run() {
        disposeThreadGL();
      }
    });
  }
  /** Set the visibility of the pin marker on the GL thread. */
  private void setVisibleThreadSafe(final boolean pVisibility) {
    mVgSurfaceView.runOrQueueEvent(new Runnable() {
      @Override
      public void run() {
          setVisibleThreadGL(pVisibility);
      }
    });
  }

  @Override public void dispose() {
    disposeThreadSafe();
  }

  /**
   * Runs on the GL thread: detaches the pin from its layer, releases it and clears the engine
   * references.
   */
  public void disposeThreadGL() {
      if (mPoint != null && mPoint.isValid()) {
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
   * detaches the pin.
   */
  public void setVisibleThreadGL(boolean pVisibility) {
      VgLayerRefPtr layer = VgLayerRefPtr.getNull();
      if (pVisibility) {
          layer = new VgLayerRefPtr(mVgLayerManager.editLayer(mVgInstruction.getLayer()));
      }
      // Hiding always applies; showing applies only for a valid layer, otherwise the pin keeps its
      // current layer.
      if (layer != null && (layer.isValid() || !pVisibility)) {
          if (mPoint != null && mPoint.isValid()) {
              mPoint.setLayer(layer);
          }
      }
  }

  /**
   * Empty on purpose: the pin's scale, texture and z-index stay the same whichever instruction is
   * current.
   */
  @Override public void update(int pCurrentInstructionIndex) {}
}
