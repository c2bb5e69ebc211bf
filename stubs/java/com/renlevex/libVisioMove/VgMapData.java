/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgMapData: the map the stand-in engine loads. The native engine's map data is proprietary; the stand-in reads
 * its own plain description instead, from the file given to VgIDatabase.loadConfiguration (the bundle's vg_config.xml).
 *
 * Format of vg_config.xml (all positions WGS84: longitude, latitude in degrees, altitude in metres):
 *
 *   <vgMap>
 *     <dataset name="venue">                                   the first (and only) dataset, selectDataset(0)
 *       <bounds minLongitude=".." minLatitude=".." maxLongitude=".." maxLatitude=".."/>
 *                                                              optional: the map limits; default: the box around all
 *                                                              place positions, widened by 10% on each side
 *       <camera minAltitude="10" maxAltitude="2000"/>          optional: altitude range of the "2D" manipulator
 *                                                              (defaults 10 and 4x the bounds' diagonal)
 *       <layer name="outside"/>                                one per layer, named as vg_venue_layout.json names them
 *       <layer name="B1-00" building="B1" minHeight="0" maxHeight="4"/>
 *                                                              minHeight/maxHeight: the floor's height range
 *                                                              (getHeightRangeForLayer; positions on it default to minHeight);
 *                                                              building: id of the place whose outline is the floor's
 *                                                              footprint (geofences); lodFactor: optional, default 1
 *       <place id="B1-00-shop" layer="B1-00" heading="0" height="3" longitude=".." latitude=".." altitude="..">
 *         <position longitude=".." latitude=".." altitude=".."/>   the place's outline (bounding positions), in order;
 *         ...                                                      3 or more: a surface place; none: an icon place
 *       </place>                                               longitude/latitude/altitude: the centre (default: the
 *                                                              mean of the outline; altitude default: the layer's minHeight).
 *                                                              Needed: one place per building id, one whose id is the global
 *                                                              layer's name, and "limits" (the camera's boundary outline).
 *       <routing walkingSpeed="1.2" modality="walk">           walking speed in m/s (default 1.2); modality: the name of all
 *         <connector id="B1-stairs" longitude=".." latitude=".." layers="B1-00 B1-01" attribute="stairs"/>
 *         ...                                                  connectors (doors, stairs, lifts) join the layers they list:
 *       </routing>                                             a route between layers passes through them; within a layer
 *     </dataset>                                               a route goes straight.
 *   </vgMap>
 *
 * A file that is missing or can't be parsed makes loadConfiguration fail with an error string.
 */
package com.renlevex.libVisioMove;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

final class VgMapData {

    static final class Layer {
        String mName;
        String mBuilding;
        boolean mHasHeightRange;
        float mMinHeight;
        float mMaxHeight;
        float mLODFactor = 1.0f;
    }

    static final class Place {
        String mID;
        String mLayer;
        double mHeading;
        double mHeight;
        VgPosition mCenter;
        final List<VgPosition> mBoundingPositions = new ArrayList<>();
    }

    static final class Connector {
        String mID;
        VgPosition mPosition;
        final List<String> mLayers = new ArrayList<>();
        String mAttribute;
    }

    String mDatasetName = "";
    final Map<String, Layer> mLayers = new LinkedHashMap<>();
    final Map<String, Place> mPlaces = new LinkedHashMap<>();
    final List<Connector> mConnectors = new ArrayList<>();
    double mWalkingSpeed = 1.2;
    String mModality = "walk";
    VgPosition mMinimum;
    VgPosition mMaximum;
    double mMinAltitude;
    double mMaxAltitude;

    private VgMapData() {
    }

    /** Reads a vg_config.xml; throws with a message on a file it can't read. */
    static VgMapData read(String pPath) throws Exception {
        File lFile = new File(pPath);
        if (!lFile.isFile()) {
            throw new Exception("Configuration file not found: " + pPath);
        }
        Document lDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(lFile);
        Element lRoot = lDocument.getDocumentElement();
        if (!"vgMap".equals(lRoot.getTagName())) {
            throw new Exception("Not a map configuration: " + pPath);
        }
        Element lDataset = child(lRoot, "dataset");
        if (lDataset == null) {
            throw new Exception("No dataset in " + pPath);
        }
        VgMapData lData = new VgMapData();
        lData.mDatasetName = lDataset.getAttribute("name");
        for (Element iLayer : children(lDataset, "layer")) {
            Layer lLayer = new Layer();
            lLayer.mName = iLayer.getAttribute("name");
            lLayer.mBuilding = iLayer.hasAttribute("building") ? iLayer.getAttribute("building") : null;
            if (iLayer.hasAttribute("minHeight") && iLayer.hasAttribute("maxHeight")) {
                lLayer.mHasHeightRange = true;
                lLayer.mMinHeight = (float) number(iLayer, "minHeight", 0);
                lLayer.mMaxHeight = (float) number(iLayer, "maxHeight", 0);
            }
            lLayer.mLODFactor = (float) number(iLayer, "lodFactor", 1);
            lData.mLayers.put(lLayer.mName, lLayer);
        }
        for (Element iPlace : children(lDataset, "place")) {
            Place lPlace = new Place();
            lPlace.mID = iPlace.getAttribute("id");
            lPlace.mLayer = iPlace.getAttribute("layer");
            if (!lData.mLayers.containsKey(lPlace.mLayer)) {
                throw new Exception("Place " + lPlace.mID + " is on an unknown layer: " + lPlace.mLayer);
            }
            double lFloor = lData.layerBaseHeight(lPlace.mLayer);
            lPlace.mHeading = number(iPlace, "heading", 0);
            lPlace.mHeight = number(iPlace, "height", 0);
            for (Element iPosition : children(iPlace, "position")) {
                lPlace.mBoundingPositions.add(position(iPosition, lFloor));
            }
            if (iPlace.hasAttribute("longitude") && iPlace.hasAttribute("latitude")) {
                lPlace.mCenter = position(iPlace, lFloor);
            } else if (!lPlace.mBoundingPositions.isEmpty()) {
                double lLongitude = 0;
                double lLatitude = 0;
                for (VgPosition iPosition : lPlace.mBoundingPositions) {
                    lLongitude += iPosition.mXOrLongitude;
                    lLatitude += iPosition.mYOrLatitude;
                }
                int lCount = lPlace.mBoundingPositions.size();
                lPlace.mCenter = new VgPosition(lLongitude / lCount, lLatitude / lCount, number(iPlace, "altitude", lFloor));
            } else {
                throw new Exception("Place " + lPlace.mID + " has no position");
            }
            lData.mPlaces.put(lPlace.mID, lPlace);
        }
        Element lRouting = child(lDataset, "routing");
        if (lRouting != null) {
            lData.mWalkingSpeed = number(lRouting, "walkingSpeed", lData.mWalkingSpeed);
            if (lRouting.hasAttribute("modality")) {
                lData.mModality = lRouting.getAttribute("modality");
            }
            for (Element iConnector : children(lRouting, "connector")) {
                Connector lConnector = new Connector();
                lConnector.mID = iConnector.getAttribute("id");
                lConnector.mPosition = position(iConnector, 0);
                for (String iLayer : iConnector.getAttribute("layers").trim().split("\\s+")) {
                    if (!lData.mLayers.containsKey(iLayer)) {
                        throw new Exception("Connector " + lConnector.mID + " joins an unknown layer: " + iLayer);
                    }
                    lConnector.mLayers.add(iLayer);
                }
                lConnector.mAttribute = iConnector.hasAttribute("attribute") ? iConnector.getAttribute("attribute") : null;
                lData.mConnectors.add(lConnector);
            }
        }
        Element lBounds = child(lDataset, "bounds");
        if (lBounds != null) {
            lData.mMinimum = new VgPosition(number(lBounds, "minLongitude", 0), number(lBounds, "minLatitude", 0), 0);
            lData.mMaximum = new VgPosition(number(lBounds, "maxLongitude", 0), number(lBounds, "maxLatitude", 0), 0);
        } else {
            lData.computeBounds();
        }
        double lDiagonal = VgPositionToolbox.horizontalDistance(lData.mMinimum, lData.mMaximum);
        Element lCamera = child(lDataset, "camera");
        lData.mMinAltitude = lCamera != null ? number(lCamera, "minAltitude", 10) : 10;
        lData.mMaxAltitude = lCamera != null ? number(lCamera, "maxAltitude", Math.max(4 * lDiagonal, 100))
                : Math.max(4 * lDiagonal, 100);
        return lData;
    }

    private void computeBounds() throws Exception {
        double lMinLon = Double.POSITIVE_INFINITY;
        double lMinLat = Double.POSITIVE_INFINITY;
        double lMaxLon = Double.NEGATIVE_INFINITY;
        double lMaxLat = Double.NEGATIVE_INFINITY;
        List<VgPosition> lAll = new ArrayList<>();
        for (Place iPlace : mPlaces.values()) {
            lAll.add(iPlace.mCenter);
            lAll.addAll(iPlace.mBoundingPositions);
        }
        for (Connector iConnector : mConnectors) {
            lAll.add(iConnector.mPosition);
        }
        if (lAll.isEmpty()) {
            throw new Exception("No place in the dataset: its bounds are unknown");
        }
        for (VgPosition iPosition : lAll) {
            lMinLon = Math.min(lMinLon, iPosition.mXOrLongitude);
            lMinLat = Math.min(lMinLat, iPosition.mYOrLatitude);
            lMaxLon = Math.max(lMaxLon, iPosition.mXOrLongitude);
            lMaxLat = Math.max(lMaxLat, iPosition.mYOrLatitude);
        }
        double lMarginLon = Math.max((lMaxLon - lMinLon) * 0.1, 0.0001);
        double lMarginLat = Math.max((lMaxLat - lMinLat) * 0.1, 0.0001);
        mMinimum = new VgPosition(lMinLon - lMarginLon, lMinLat - lMarginLat, 0);
        mMaximum = new VgPosition(lMaxLon + lMarginLon, lMaxLat + lMarginLat, 0);
    }

    double layerBaseHeight(String pLayer) {
        Layer lLayer = mLayers.get(pLayer);
        return lLayer != null && lLayer.mHasHeightRange ? lLayer.mMinHeight : 0;
    }

    VgPosition center() {
        return new VgPosition((mMinimum.mXOrLongitude + mMaximum.mXOrLongitude) / 2,
                (mMinimum.mYOrLatitude + mMaximum.mYOrLatitude) / 2, 0);
    }

    private static VgPosition position(Element pElement, double pDefaultAltitude) throws Exception {
        if (!pElement.hasAttribute("longitude") || !pElement.hasAttribute("latitude")) {
            throw new Exception("<" + pElement.getTagName() + "> without longitude/latitude");
        }
        return new VgPosition(number(pElement, "longitude", 0), number(pElement, "latitude", 0),
                number(pElement, "altitude", pDefaultAltitude));
    }

    private static double number(Element pElement, String pName, double pDefault) throws Exception {
        if (!pElement.hasAttribute(pName)) {
            return pDefault;
        }
        try {
            return Double.parseDouble(pElement.getAttribute(pName).trim());
        } catch (NumberFormatException e) {
            throw new Exception("<" + pElement.getTagName() + "> " + pName + " is not a number: " + pElement.getAttribute(pName));
        }
    }

    private static Element child(Element pParent, String pTag) {
        List<Element> lChildren = children(pParent, pTag);
        return lChildren.isEmpty() ? null : lChildren.get(0);
    }

    private static List<Element> children(Element pParent, String pTag) {
        List<Element> lResult = new ArrayList<>();
        NodeList lNodes = pParent.getChildNodes();
        for (int i = 0; i < lNodes.getLength(); i++) {
            Node lNode = lNodes.item(i);
            if (lNode instanceof Element && pTag.equals(((Element) lNode).getTagName())) {
                lResult.add((Element) lNode);
            }
        }
        return lResult;
    }
}
