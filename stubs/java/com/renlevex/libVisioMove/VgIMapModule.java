/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIMapModule: the loaded map's places: ids, descriptors, colours, names and icons; place listeners (taps);
 * geofences (floors and buildings containing a position); floor height ranges.
 */
package com.renlevex.libVisioMove;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class VgIMapModule {
    private final VgIApplication mApplication;
    private final List<VgIPlaceListener> mListeners = new CopyOnWriteArrayList<>();
    final Map<String, VgPlaceColorDescriptor> mPlaceColors = new HashMap<>();
    final Map<String, String> mPlaceNames = new HashMap<>();
    final Map<String, VgITexture> mPlaceIcons = new HashMap<>();

    VgIMapModule(VgIApplication pApplication) {
        mApplication = pApplication;
    }

    private VgMapData data() {
        return mApplication.mEngine.mData;
    }

    void reset() {
        mPlaceColors.clear();
        mPlaceNames.clear();
        mPlaceIcons.clear();
    }

    public void queryAllPlaceIDs(VgStringVector pIDs) {
        VgMapData lData = data();
        if (lData != null) {
            for (String iID : lData.mPlaces.keySet()) {
                pIDs.add(iID);
            }
        }
    }

    public boolean queryPOIDescriptor(String pID, VgPOIDescriptor pDescriptor) {
        VgMapData.Place lPlace = mApplication.mEngine.place(pID);
        if (lPlace == null) {
            return queryPointDescriptor(pID, pDescriptor);
        }
        VgPositionVector lOutline = new VgPositionVector();
        for (VgPosition iPosition : lPlace.mBoundingPositions) {
            lOutline.add(iPosition);
        }
        pDescriptor.setMBoundingPositions(lOutline);
        pDescriptor.setMCenter(lPlace.mCenter);
        pDescriptor.setMLayerName(lPlace.mLayer);
        pDescriptor.setMHeading(lPlace.mHeading);
        pDescriptor.setMHeight(lPlace.mHeight);
        return true;
    }

    /** A point of the scene with an id (a place the application added) is a POI too: its position and layer. */
    private boolean queryPointDescriptor(String pID, VgPOIDescriptor pDescriptor) {
        for (VgIGeometry iGeometry : mApplication.mEngine.sceneGeometries()) {
            if (iGeometry instanceof VgPoint && iGeometry.mLayer != null && pID != null && pID.equals(iGeometry.mID)) {
                VgPositionVector lOutline = new VgPositionVector();
                lOutline.add(iGeometry.anchor());
                pDescriptor.setMBoundingPositions(lOutline);
                pDescriptor.setMCenter(iGeometry.anchor());
                pDescriptor.setMLayerName(iGeometry.mLayer.mName);
                return true;
            }
        }
        return false;
    }

    public boolean setPlaceColor(String pID, VgPlaceColorDescriptor pColor) {
        if (mApplication.mEngine.place(pID) == null) {
            return false;
        }
        mPlaceColors.put(pID, pColor);
        mApplication.mEngine.sceneChanged();
        return true;
    }

    public boolean setPlaceColor(VgPlaceColorDescriptorMap pColors) {
        boolean lAll = true;
        for (Map.Entry<String, VgPlaceColorDescriptor> iColor : pColors.mItems.entrySet()) {
            lAll &= setPlaceColor(iColor.getKey(), iColor.getValue());
        }
        return lAll;
    }

    public boolean resetPlaceColor(String pID) {
        boolean lHad = mPlaceColors.remove(pID) != null;
        mApplication.mEngine.sceneChanged();
        return lHad;
    }

    public boolean resetPlaceColor(VgStringVector pIDs) {
        boolean lAll = true;
        for (String iID : pIDs.mItems) {
            lAll &= resetPlaceColor(iID);
        }
        return lAll;
    }

    /** The name shown on a place (empty: none). */
    public boolean setPlaceName(String pID, String pName) {
        if (pName == null || pName.isEmpty()) {
            mPlaceNames.remove(pID);
        } else {
            mPlaceNames.put(pID, pName);
        }
        mApplication.mEngine.sceneChanged();
        return true;
    }

    /** The icon shown on a place (a descriptor without icon: none). */
    public boolean setPlaceIcon(String pID, VgPlaceIconDescriptor pIcon) {
        if (pIcon == null || pIcon.mIcon == null) {
            mPlaceIcons.remove(pID);
        } else {
            mPlaceIcons.put(pID, pIcon.mIcon);
        }
        mApplication.mEngine.sceneChanged();
        return true;
    }

    public void addListener(VgIPlaceListenerRefPtr pListener) {
        if (pListener != null && pListener.mPtr != null && !mListeners.contains(pListener.mPtr)) {
            mListeners.add(pListener.mPtr);
        }
    }

    public void removeListener(VgIPlaceListenerRefPtr pListener) {
        if (pListener != null) {
            mListeners.remove(pListener.mPtr);
        }
    }

    void notifyPlaceSelected(String pID, VgPosition pPosition) {
        for (VgIPlaceListener iListener : mListeners) {
            iListener.notifyPlaceSelected(mApplication, pID, new VgPosition(pPosition));
        }
    }

    void notifyMapDatabaseLoaded() {
        for (VgIPlaceListener iListener : mListeners) {
            iListener.notifyMapDatabaseLoaded(mApplication);
        }
    }

    /** The floor layers whose building outline holds pPosition and whose height range holds its altitude. */
    public boolean getGeofences(VgPosition pPosition, VgStringVector pLayerNames) {
        VgMapData lData = data();
        if (lData == null) {
            return false;
        }
        VgPosition lPosition = VgPositionToolbox.wgs84(pPosition);
        boolean lFound = false;
        for (VgMapData.Layer iLayer : lData.mLayers.values()) {
            VgMapData.Place lBuilding = iLayer.mBuilding == null ? null : lData.mPlaces.get(iLayer.mBuilding);
            if (lBuilding != null && iLayer.mHasHeightRange
                    && lPosition.mZOrAltitude >= iLayer.mMinHeight && lPosition.mZOrAltitude <= iLayer.mMaxHeight
                    && VgPositionToolbox.isInside(lPosition, lBuilding.mBoundingPositions)) {
                pLayerNames.add(iLayer.mName);
                lFound = true;
            }
        }
        return lFound;
    }

    /** The buildings on layer pLayerName whose outline holds pPosition. */
    public boolean getGeofences(VgPosition pPosition, String pLayerName, VgStringVector pBuildingIDs) {
        VgMapData lData = data();
        if (lData == null) {
            return false;
        }
        VgPosition lPosition = VgPositionToolbox.wgs84(pPosition);
        boolean lFound = false;
        java.util.Set<String> lBuildings = new java.util.LinkedHashSet<>();
        for (VgMapData.Layer iLayer : lData.mLayers.values()) {
            if (iLayer.mBuilding != null) {
                lBuildings.add(iLayer.mBuilding);
            }
        }
        for (String iBuilding : lBuildings) {
            VgMapData.Place lBuilding = lData.mPlaces.get(iBuilding);
            if (lBuilding != null && lBuilding.mLayer.equals(pLayerName)
                    && VgPositionToolbox.isInside(lPosition, lBuilding.mBoundingPositions)) {
                pBuildingIDs.add(iBuilding);
                lFound = true;
            }
        }
        return lFound;
    }

    public boolean getHeightRangeForLayer(String pLayerName, float[] pMinHeight, float[] pMaxHeight) {
        VgMapData lData = data();
        VgMapData.Layer lLayer = lData == null || pLayerName == null ? null : lData.mLayers.get(pLayerName);
        if (lLayer == null || !lLayer.mHasHeightRange) {
            return false;
        }
        pMinHeight[0] = lLayer.mMinHeight;
        pMaxHeight[0] = lLayer.mMaxHeight;
        return true;
    }
}
