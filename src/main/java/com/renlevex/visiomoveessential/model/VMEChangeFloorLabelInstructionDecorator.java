/*
 * Builds a floor-change label for one navigation instruction and shows or hides it through the
 * overlay view manager. The constructor captures the engine objects and creates the overlay view,
 * but only for go-up and go-down maneuvers. The label sits at the instruction's last point and is
 * titled with the next instruction's floor. setVisible adds or removes the view under an id built
 * from the instruction index. dispose hides the view, then queues the release of engine references
 * on the GL thread.
 */
package com.renlevex.visiomoveessential.model;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgLayerManager;
import com.renlevex.libVisioMove.VgManeuverType;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.components.VMEOverlayViewManager;
import com.renlevex.visiomoveessential.components.VMEResourceManager;
import com.renlevex.visiomoveessential.utils.VMENavigationUtils;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;
import com.renlevex.visiomoveessential.views.VMEInstructionOverlayViewGroup;

/**
 * VMEChangeFloorLabelInstructionDecorator class
 */

public class VMEChangeFloorLabelInstructionDecorator extends VMEInstructionDecorator {

    VMEVenueLayout mVenueLayout;
    VMEPositionUtils mPositionUtils;
    VMEOverlayViewManager mOverlayViewManager;

    VgINavigationInstructionConstRefPtr mVgInstruction, mVgNextInstruction;
    VgSurfaceView mVgSurfaceView;
    VgIApplication mVgApplication;
    VgLayerManager mVgLayerManager;
    VMEResourceManager mResourceManager;
    Context mContext;

    VgManeuverType mManeuverType;
    VMEPosition mPosition;

    View mOverlayView;

    /**
     * Altitude written into the label's anchor point before that point is converted.
     */
    static double sPathAltitude = 1.5;

    public VMEChangeFloorLabelInstructionDecorator(Context context,
                                                   VMEResourceManager resourceManager,
                                                   VgSurfaceView surfaceView,
                                                   VgINavigationInstructionConstRefPtr instruction,
                                                   VgINavigationInstructionConstRefPtr nextInstruction,
                                                   VgManeuverType maneuverType,
                                                   VMEPositionUtils positionUtils,
                                                   VMEOverlayViewManager overlayViewManager,
                                                   VMEVenueLayout venueLayout) {
        mContext = context;
        mResourceManager = resourceManager;
        mVgSurfaceView = surfaceView;
        mVgInstruction = instruction;
        mVgNextInstruction = nextInstruction;
        mPositionUtils = positionUtils;
        mOverlayViewManager = overlayViewManager;
        mVenueLayout = venueLayout;
        mVgApplication = mVgSurfaceView.getApplication();
        mVgLayerManager = mVgSurfaceView.getApplication().editEngine().editLayerManager();
        mManeuverType = maneuverType;

        // This runs last because it reads every field assigned above.
        createChangeFloorLabel();
    }

    private void createChangeFloorLabel() {

        // Any other maneuver type leaves mOverlayView and mPosition null.
        if (VgManeuverType.eVgManeuverTypeGoUp == mManeuverType
                || VgManeuverType.eVgManeuverTypeGoDown == mManeuverType) {

            // Label is placed at the last position of the instruction
            VgPositionVector vgInstructionPos = mVgInstruction.getInstructionPositions();
            VgPosition instBeg = vgInstructionPos.get(vgInstructionPos.size() - 1);
            instBeg.setMZOrAltitude(sPathAltitude);

            // The position is converted on the current instruction's layer, while the title uses
            // the next instruction's layer. So the label sits where this instruction ends and
            // names the floor it leads to.
            mPosition = mPositionUtils.convertVgPosition(instBeg, mVgInstruction.getLayer());

            mOverlayView = new VMEInstructionOverlayViewGroup(mContext);

            // Display name
            String displayName = mVenueLayout.getDisplayNameForLayerName(mVgNextInstruction.getLayer());
            ((VMEInstructionOverlayViewGroup) mOverlayView).setTitleText(displayName);

            // Maneuver
            boolean animateUp = VgManeuverType.eVgManeuverTypeGoDown != mManeuverType;
            ((VMEInstructionOverlayViewGroup) mOverlayView).setAnimateUp(animateUp);
            // animateUp above is false only for GoDown, so GoUp animates upward; the icon is also
            // chosen from the maneuver type.
            int resourceId = VMENavigationUtils.getIconResForManeuverType(mManeuverType);
            ((VMEInstructionOverlayViewGroup) mOverlayView).setIconResource(resourceId);

            // setElevation exists only from API 21 onward, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mOverlayView.setElevation(3);
            }
        }
    }

    private void disposeThreadSafe() {
        // Schedule the release of C++ references on the GL thread
        mVgSurfaceView.runOrQueueEvent(new Runnable() {
            @Override
            public void run() {
                disposeThreadGL();
            }
        });
    }

    @Override
    public void dispose() {
        // Hiding must come before disposeThreadSafe, because setVisible reads mVgInstruction and
        // disposeThreadGL clears it.
        setVisible(false); // In case it was not already
        disposeThreadSafe();
        super.dispose();
    }

    /**
     * Disposes C++ reference holdings on the GL thread to prevent memory leaks.
     *
     */
    public void disposeThreadGL() {
        // Only the engine-backed fields are cleared; the overlay view, position and managers stay
        // referenced.
        mVgInstruction = null;
        mVgNextInstruction = null;
        mVgApplication = null;
        mVgSurfaceView = null;
        mVgLayerManager = null;
    }

    @Override
    public void setVisible(boolean visible) {
        // Add and remove build the same id, so each removal matches its addition. For instruction
        // index 3 the id is VMEChangeFloorLabelInstructionDecorator-3. The view is anchored by its
        // center-left point.
        String viewId = "VMEChangeFloorLabelInstructionDecorator-" + mVgInstruction.getIndex();

        if (visible) {
            mOverlayViewManager.addOverlayView(viewId, mOverlayView, mPosition, VMEAnchorMode.CENTER_LEFT);
        } else {
            mOverlayViewManager.removeOverlayView(viewId);
        }
    }

    @Override
    public void update(int floorIndex) {
    }
}
