/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIApplication: the engine application with its modules (map, routing, navigation, 3D) and camera manipulators.
 */
package com.renlevex.libVisioMove;

public class VgIApplication extends VgApplication {
    private final VgIMapModule mMapModule;
    private final VgIRoutingModule mRoutingModule;
    private final VgINavigationModule mNavigationModule;
    private final VgI3DModule m3DModule = new VgI3DModule();
    private final VgManipulatorManager mManipulatorManager = new VgManipulatorManager();

    VgIApplication(VgSurfaceView pSurface) {
        super(pSurface);
        mEngine.mApplication = this;
        mMapModule = new VgIMapModule(this);
        mRoutingModule = new VgIRoutingModule(mEngine);
        mNavigationModule = new VgINavigationModule(mEngine);
    }

    @Override
    public VgIEngine editEngine() {
        return mEngine;
    }

    public VgIMapModule editMapModule() {
        return mMapModule;
    }

    public VgIRoutingModule editRoutingModule() {
        return mRoutingModule;
    }

    public VgINavigationModule editNavigationModule() {
        return mNavigationModule;
    }

    public VgI3DModule edit3dModule() {
        return m3DModule;
    }

    public VgManipulatorManager editManipulatorManager() {
        return mManipulatorManager;
    }

    void tap(double pX, double pY) {
        mEngine.tap(pX, pY);
    }

    /** The user's drag and pinch, for the selected manipulator: only "2D" takes them. */
    void manipulate(double pFromX, double pFromY, double pToX, double pToY, double pZoom) {
        if ("2D".equals(mManipulatorManager.mSelected)) {
            mManipulatorManager.editManipulatorObject("2D").manipulate(mEngine.editCamera(), pFromX, pFromY, pToX, pToY, pZoom);
        }
    }
}
