/*
 * Draws the route segment of one navigation instruction as textured lines and restyles them as the
 * current instruction advances. Like the other decorators, each public call queues a ThreadGL
 * method through runOrQueueEvent. Creation copies the instruction's positions into a line
 * descriptor at a fixed altitude and has VMERouteStyler build the lines into mLines. update,
 * setVisible and dispose then walk that list. update picks a past, current or future track texture
 * and z-order, and only the current segment's texture is animated.
 */
package com.renlevex.visiomoveessential.model;

import android.content.Context;
import android.net.Uri;

import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgLayerManager;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgLineDescriptor;
import com.renlevex.libVisioMove.VgLineDescriptorRefPtr;
import com.renlevex.libVisioMove.VgLineRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.components.VMEResourceManager;
import com.renlevex.visiomoveessential.utils.VMELayoutSpecification;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;
import com.renlevex.visiomoveessential.utils.VMERouteStyler;

import java.util.ArrayList;
import java.util.List;

public class VMEPathInstructionDecorator extends VMEInstructionDecorator {

  /**
   * Altitude written into every line position, replacing each position's own Z.
   */
  static final double sPathAltitude = 1.5;
  /**
   * Texture animation speed used only for the current instruction; other segments get 0.
   */
  static final float sPathAnimationSpeed = 5.0f;

  VMERouteStyler mRouteStyler;
  VMEResourceManager mResourceManager;
  VMEPositionUtils mPositionUtils;
  double mRouteWidth;
  VgINavigationInstructionConstRefPtr mVgInstruction;
  VgIApplication mVgApplication;
  VgLayerManager mVgLayerManager;
  VgSurfaceView mVgSurfaceView;
  /**
   * Lines produced by the styler; created on the GL thread, so the other ThreadGL methods expect
   * creation to have run first.
   */
  List<VgLineRefPtr> mLines;
  Context mContext;

  public VMEPathInstructionDecorator(Context context, VMEResourceManager resourceManager,
                                     VMEPositionUtils positionUtils, VgSurfaceView vgSurfaceView,
                                     double width, VgINavigationInstructionConstRefPtr vgInstruction) {
    mContext = context;
    mResourceManager = resourceManager;
    mPositionUtils = positionUtils;
    mVgSurfaceView = vgSurfaceView;
    mRouteWidth = width;
    mVgInstruction = vgInstruction;
    mVgApplication = mVgSurfaceView.getApplication();
    mVgLayerManager = mVgSurfaceView.getApplication().editEngine().editLayerManager();
    mRouteStyler = new VMERouteStyler(mVgApplication, mPositionUtils);
    // Called last because the queued creation reads the fields assigned above.
    createPath();

  }

  /** Create the route lines on the GL thread. */
  private void createPath() {
    createPathThreadSafe();
  }

  private void createPathThreadGL() {
    VgLineDescriptorRefPtr vgLineDescriptorRefPtr = VgLineDescriptor.create();
    vgLineDescriptorRefPtr.setMPositions(mVgInstruction.getInstructionPositions());
    // Each position of the descriptor's list is raised to the same altitude before the styler sees
    // it.
    for (int i = 0; i < vgLineDescriptorRefPtr.getMPositions().size(); i++) {
      VgPosition vgPosition = vgLineDescriptorRefPtr.getMPositions().get(i);
      vgPosition.setMZOrAltitude(sPathAltitude);
    }
    VMERouteStyler.RouteStyleParameters routeStyleParameters = new VMERouteStyler.RouteStyleParameters();
    // Lines start with the empty texture; update later gives them the past, current or future
    // track texture.
    routeStyleParameters.mTrackBase = mResourceManager.getTextureEmpty();
    routeStyleParameters.mWidth = mRouteWidth;
    routeStyleParameters.mHaveCaps = true;
    mLines = new ArrayList<>();
    // The styler is handed the fresh list to fill with the lines it builds from the descriptor.
    mRouteStyler.styleRoute(routeStyleParameters, vgLineDescriptorRefPtr, mLines);
  }

  private void createPathThreadSafe() {
    mVgSurfaceView.runOrQueueEvent(new Runnable() {
      @Override
      public void run() {
        createPathThreadGL();
      }
    });
  }

  /** Dispose the route lines on the GL thread. */
  private void disposeThreadSafe() {
    mVgSurfaceView.runOrQueueEvent(new Runnable() {
      @Override
      public void run() {
        disposeThreadGL();
      }
    });
  }

  /** Set the visibility of the route lines on the GL thread. */
  private void setVisibleThreadSafe(final boolean pVisibility) {
    mVgSurfaceView.runOrQueueEvent(new Runnable() {
      @Override
      public void run() {
        setVisibleThreadGL(pVisibility);
      }
    });
  }

  /**
   * Example for instruction 4: current 4 gives the current texture, speed 5.0 and
   * ROUTE_TRACK_CURRENT_OVERLAY; current 6 gives the past texture; current 2 gives the future
   * texture, both at ROUTE_TRACK_TRACK minus 4.
   */
  private void updateThreadGL(final int index) {
    int indexLayer = (int) mVgInstruction.getIndex();
    int zIndex = VMELayoutSpecification.VMEZIndexOrder.ROUTE_TRACK_TRACK.getValue() - indexLayer;
    float animationSpeed = 0.0f;
    int textureBase = R.drawable.marker_track_base_future;
    if (indexLayer == index) {
      animationSpeed = sPathAnimationSpeed;
      textureBase = R.drawable.marker_track_base_current;
      zIndex = VMELayoutSpecification.VMEZIndexOrder.ROUTE_TRACK_CURRENT_OVERLAY.getValue();
    } else if (indexLayer < index) {
      textureBase = R.drawable.marker_track_base_past;
    }
    Uri uri = VMEResourceManager.getUriForDrawable(mContext, textureBase);
    // Final copies are needed so the anonymous callback can capture the chosen speed and z-index.
    final float animationSpeedFinal = animationSpeed;
    final int zIndexFinal = zIndex;
    mResourceManager.getTexture(uri.toString(),
        new VMEResourceManager.VMETextureReadyCallback() {
      @Override public void onTextureReady(VgITextureRefPtr texture) {
        // Texture, z-index and speed are applied together to each valid line once the texture
        // arrives.
        for (VgLineRefPtr line : mLines) {
          if (line != null && line.isValid()) {
            line.setTexture(texture);
            line.setZIndex(zIndexFinal);
            line.setTextureAnimationSpeed(animationSpeedFinal);
          }
        }
      }
    });

  }

  private void updateThreadSafe(final int pCurrentInstructionIndex) {
    mVgSurfaceView.runOrQueueEvent(new Runnable() {
      @Override public void run() {
        updateThreadGL(pCurrentInstructionIndex);
      }
    });
  }

  @Override public void dispose() {
    disposeThreadSafe();
  }

  /**
   * Each valid line is detached and loses its texture before its reference is released; the engine
   * references are then cleared.
   */
  public void disposeThreadGL() {
    for (VgLineRefPtr line : mLines) {
      if (line != null && line.isValid()) {
        line.setLayer(VgLayerRefPtr.getNull());
        line.setTexture(VgITextureRefPtr.getNull());
        line.set(null);
      }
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
   * Same layer rule as the other decorators: hiding detaches every line, showing attaches them
   * only to a valid instruction layer.
   */
  public void setVisibleThreadGL(boolean pVisibility) {
    VgLayerRefPtr layer = VgLayerRefPtr.getNull();
    if (pVisibility) {
      layer = new VgLayerRefPtr(mVgLayerManager.editLayer(mVgInstruction.getLayer()));
    }
    if (layer != null && (layer.isValid() || !pVisibility)) {
      for (VgLineRefPtr line : mLines) {
        if (line != null && line.isValid()) {
          line.setLayer(layer);
        }
      }
    }
  }

  @Override public void update(int pCurrentInstructionIndex) {
    updateThreadSafe(pCurrentInstructionIndex);
  }
}
