/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgEngine: the engine: the loaded map (layers, places as geometries of the scene), the scene's geometries,
 * the camera, the factories and managers, the post-draw callbacks run after each frame, and picking on a tap.
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;

public class VgEngine {
    static final int ERROR_NONE = 0;
    static final int ERROR_CONFIGURATION = 1;
    static final int ERROR_DATASET = 2;
    private static final double TAP_RADIUS_PX = 32;
    private static final long ENGINE_FRAME_DELAY_MS = 16;

    final VgSurfaceView mSurface;
    VgIApplication mApplication;
    VgMapData mData;
    private VgSRS mSceneSRS = new VgSRS(true, 0, 0);
    private final VgPositionToolbox mToolbox = new VgPositionToolbox(this);
    private final VgLayerManager mLayerManager = new VgLayerManager();
    private final VgIDatabase mDatabase = new VgIDatabase(this);
    private final VgICamera mCamera = new VgICamera(this);
    private final VgITextureManager mTextureManager = new VgITextureManager();
    private final VgInstanceFactory mInstanceFactory = new VgInstanceFactory(this);
    private final VgAnimationManager mAnimationManager = new VgAnimationManager(this);
    private final VgFontManager mFontManager = new VgFontManager(this);
    private final List<VgIEnginePostDrawCallback> mPostDrawCallbacks = new CopyOnWriteArrayList<>();
    private final Set<VgIGeometry> mScene = new LinkedHashSet<>();
    private int mLastError = ERROR_NONE;
    private String mLastErrorMessage = "";
    private boolean mFrameScheduled;

    VgEngine(VgSurfaceView pSurface) {
        mSurface = pSurface;
    }

    public VgLayerManager editLayerManager() {
        return mLayerManager;
    }

    public VgIDatabase editDatabase() {
        return mDatabase;
    }

    public VgICamera editCamera() {
        return mCamera;
    }

    public VgITextureManager editTextureManager() {
        return mTextureManager;
    }

    public VgInstanceFactory editInstanceFactory() {
        return mInstanceFactory;
    }

    public VgAnimationManager editAnimationManager() {
        return mAnimationManager;
    }

    public VgFontManager editFontManager() {
        return mFontManager;
    }

    public VgPositionToolbox getPositionToolbox() {
        return mToolbox;
    }

    /** The scene's geometries (those on a layer) that match the query. */
    public VgSpatialList execute(VgQuery pQuery) {
        VgSpatialList lResult = new VgSpatialList();
        for (VgIGeometry iGeometry : sceneGeometries()) {
            if (pQuery.matches(iGeometry)) {
                lResult.add(new VgSpatialRefPtr(iGeometry));
            }
        }
        return lResult;
    }

    public void addPostDrawCallback(VgIEnginePostDrawCallbackRefPtr pCallback) {
        if (pCallback != null && pCallback.mPtr != null && !mPostDrawCallbacks.contains(pCallback.mPtr)) {
            mPostDrawCallbacks.add(pCallback.mPtr);
        }
    }

    public void removePostDrawCallback(VgIEnginePostDrawCallbackRefPtr pCallback) {
        if (pCallback != null) {
            mPostDrawCallbacks.remove(pCallback.mPtr);
        }
    }

    /** True when the selected map is loaded; the counts of what is left to load are then 0. */
    public boolean isLoaded(int[] pFullTextures, int[] pPartialTextures, int[] pGeometries, int[] pAnimationGeometries) {
        pFullTextures[0] = 0;
        pPartialTextures[0] = 0;
        pGeometries[0] = 0;
        pAnimationGeometries[0] = 0;
        return mDatabase.mCurrentDataset != null;
    }

    public int getLastError() {
        return mLastError;
    }

    public String getErrorString(int pError) {
        if (pError == mLastError) {
            return mLastErrorMessage;
        }
        switch (pError) {
            case ERROR_NONE:
                return "No error";
            case ERROR_CONFIGURATION:
                return "The map configuration could not be loaded";
            case ERROR_DATASET:
                return "The dataset could not be selected";
            default:
                return "Unknown error " + pError;
        }
    }

    // Engine internals.

    void setLastError(int pError, String pMessage) {
        mLastError = pError;
        mLastErrorMessage = pMessage;
    }

    VgSRS sceneSRS() {
        return mSceneSRS;
    }

    VgMapData.Place place(String pID) {
        return mData == null || pID == null ? null : mData.mPlaces.get(pID);
    }

    /** Replaces the scene with the map pData. */
    void load(VgMapData pData) {
        mData = pData;
        VgPosition lCenter = pData.center();
        mSceneSRS = new VgSRS(true, lCenter.mXOrLongitude, lCenter.mYOrLatitude);
        synchronized (mScene) {
            mScene.clear();
        }
        mLayerManager.mLayers.clear();
        for (VgMapData.Layer iLayer : pData.mLayers.values()) {
            mLayerManager.mLayers.put(iLayer.mName, new VgLayer(this, iLayer));
        }
        for (VgMapData.Place iPlace : pData.mPlaces.values()) {
            VgIGeometry lGeometry;
            if (iPlace.mBoundingPositions.size() > 1) {
                lGeometry = new VgPlaceGeometry(this, iPlace);
            } else {
                VgPointDescriptorRefPtr lDescriptor = VgPointDescriptor.create();
                lDescriptor.setMID(iPlace.mID);
                lDescriptor.setMPosition(iPlace.mCenter);
                lDescriptor.setMHeading(iPlace.mHeading);
                lDescriptor.getMMarkerDescriptors().add(new VgMarkerDescriptorRefPtr(VgIconMarkerDescriptor.create()));
                lGeometry = new VgPoint(this, lDescriptor.mPtr);
            }
            lGeometry.setLayer(mLayerManager.editLayer(iPlace.mLayer));
        }
        mApplication.editMapModule().reset();
        mApplication.editManipulatorManager().setBounds(
                new VgPosition(pData.mMinimum.mXOrLongitude, pData.mMinimum.mYOrLatitude, pData.mMinAltitude),
                new VgPosition(pData.mMaximum.mXOrLongitude, pData.mMaximum.mYOrLatitude, pData.mMaxAltitude));
        VgPositionVector lCorners = new VgPositionVector();
        lCorners.add(pData.mMinimum);
        lCorners.add(pData.mMaximum);
        mCamera.setViewpoint(mCamera.getViewpointFromPositions(lCorners, 0, 0, 0, 0, -60, 0,
                pData.mMinAltitude, pData.mMaxAltitude));
        setLastError(ERROR_NONE, "");
    }

    void datasetSelected() {
        mApplication.editMapModule().notifyMapDatabaseLoaded();
        sceneChanged();
    }

    void attach(VgIGeometry pGeometry, boolean pAttached) {
        synchronized (mScene) {
            if (pAttached) {
                mScene.add(pGeometry);
            } else {
                mScene.remove(pGeometry);
            }
        }
        sceneChanged();
    }

    List<VgIGeometry> sceneGeometries() {
        synchronized (mScene) {
            return new ArrayList<>(mScene);
        }
    }

    ScheduledFuture<?> runLater(Runnable pRunnable, long pDelayMillis) {
        return mSurface.queueEventDelayed(pRunnable, pDelayMillis);
    }

    /** Something seen changed: a frame is drawn soon. */
    void sceneChanged() {
        synchronized (this) {
            if (mFrameScheduled) {
                return;
            }
            mFrameScheduled = true;
        }
        runLater(() -> {
            synchronized (VgEngine.this) {
                mFrameScheduled = false;
            }
            mSurface.requestRender();
        }, ENGINE_FRAME_DELAY_MS);
    }

    void setViewportSize(int pWidth, int pHeight) {
        mCamera.mViewportWidth = pWidth;
        mCamera.mViewportHeight = pHeight;
    }

    /** A frame: nothing is drawn; the post-draw callbacks run once. */
    void drawFrame() {
        VgIEngineContext lContext = new VgIEngineContext(this);
        for (VgIEnginePostDrawCallback iCallback : mPostDrawCallbacks) {
            if (mPostDrawCallbacks.contains(iCallback)) {
                iCallback.postDraw(lContext);
            }
        }
    }

    /** A tap at the normalised screen point pX, pY (y upward): a point near it, else the smallest place under it. */
    void tap(double pX, double pY) {
        VgPosition lGround = new VgPosition();
        mCamera.pickGeographicPoint(pX, pY, lGround);
        double lWidth = mCamera.viewportWidth();
        double lHeight = mCamera.viewportHeight();
        VgIGeometry lHit = null;
        VgPosition lHitPosition = null;
        double lBest = TAP_RADIUS_PX;
        double[] lX = new double[1];
        double[] lY = new double[1];
        double[] lZ = new double[1];
        List<VgIGeometry> lGeometries = sceneGeometries();
        for (VgIGeometry iGeometry : lGeometries) {
            if (iGeometry instanceof VgPoint && isShown(iGeometry) && withinVisibilityRamp((VgPoint) iGeometry)) {
                mCamera.projectOnScreen(iGeometry.anchor(), lX, lY, lZ);
                double lDistance = Math.hypot((lX[0] - pX) * lWidth, (lY[0] - pY) * lHeight);
                if (lDistance <= lBest) {
                    lBest = lDistance;
                    lHit = iGeometry;
                    lHitPosition = iGeometry.anchor();
                }
            }
        }
        if (lHit == null) {
            double lSmallest = Double.POSITIVE_INFINITY;
            for (VgIGeometry iGeometry : lGeometries) {
                if (iGeometry instanceof VgPlaceGeometry && isShown(iGeometry)) {
                    VgMapData.Place lPlace = ((VgPlaceGeometry) iGeometry).mPlace;
                    if (VgPositionToolbox.isInside(lGround, lPlace.mBoundingPositions)) {
                        double lArea = area(lPlace.mBoundingPositions);
                        if (lArea < lSmallest) {
                            lSmallest = lArea;
                            lHit = iGeometry;
                            lHitPosition = new VgPosition(lGround.mXOrLongitude, lGround.mYOrLatitude,
                                    lPlace.mCenter.mZOrAltitude);
                        }
                    }
                }
            }
        }
        if (lHit == null) {
            return;
        }
        for (VgIGeometryCallback iListener : new ArrayList<>(lHit.mListeners)) {
            iListener.handleGeometryEvent(new VgIGeometryEvent(lHit, lHitPosition));
        }
        if (lHit.mNotifyPOISelectedOnClick && lHit.mID != null && !lHit.mID.isEmpty()) {
            mApplication.editMapModule().notifyPlaceSelected(lHit.mID, lHitPosition);
        }
    }

    /** A point with a visibility ramp is seen from camera distances between its start-visible and fully-invisible ones. */
    private boolean withinVisibilityRamp(VgPoint pPoint) {
        float[] lRamp = pPoint.mVisibilityRamp;
        if (lRamp[3] <= 0) {
            return true;
        }
        double lDistance = mToolbox.computeDistance(mCamera.mPosition, VgPositionToolbox.wgs84(pPoint.mPosition));
        return lDistance >= lRamp[0] && lDistance <= lRamp[3];
    }

    private static boolean isShown(VgIGeometry pGeometry) {
        return pGeometry.mVisible && pGeometry.mLayer != null && pGeometry.mLayer.mVisible;
    }

    private static double area(List<VgPosition> pPolygon) {
        double lArea = 0;
        for (int i = 0, j = pPolygon.size() - 1; i < pPolygon.size(); j = i++) {
            lArea += (pPolygon.get(j).mXOrLongitude + pPolygon.get(i).mXOrLongitude)
                    * (pPolygon.get(j).mYOrLatitude - pPolygon.get(i).mYOrLatitude);
        }
        return Math.abs(lArea / 2);
    }
}
