package com.renlevex.visiomoveessential.signals;

import android.widget.FrameLayout;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.libVisioMove.VgI3DModule;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgINavigationModule;
import com.renlevex.libVisioMove.VgIRoutingModule;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

/**
 * This signal is incoming as soon as the MapView's VgIMap has been loaded.
 */
@Signal(name = "MapLoaded")
public class VMEMapLoadedSignal extends AbstractSignal {
    public VMESurfaceView mVgSurfaceView;
    public FrameLayout mOverlayContainer;
    public VgIApplication mVgApplication;
    public VgIMapModule mVgMapModule;
    public VgIRoutingModule mVgRoutingModule;
    /**
     * Private, with no accessor in this class, unlike the other modules.
     */
    private VgI3DModule mVg3dModule;
    public VgINavigationModule mVgNavigationModule;

    /**
     * Constructs a signal that contains references to the surface view, its application and its modules.
     *
     * @param surfaceView   VMESurfaceView containing the map
     * @param container     FrameLayout which will be used by plugins to contain their views
     */
    public VMEMapLoadedSignal(VMESurfaceView surfaceView, FrameLayout container) {
        mVgSurfaceView = surfaceView;
        // surfaceView must be non-null and its application available. The modules are fetched once
        // here, so the signal carries the references that exist at construction.
        mVgApplication = mVgSurfaceView.getApplication();
        mVgMapModule = mVgApplication.editMapModule();
        mVgRoutingModule = mVgApplication.editRoutingModule();
        mVg3dModule = mVgApplication.edit3dModule();
        mVgNavigationModule = mVgApplication.editNavigationModule();

        // Plugins attach their own views to this container.
        mOverlayContainer = container;
    }
}
