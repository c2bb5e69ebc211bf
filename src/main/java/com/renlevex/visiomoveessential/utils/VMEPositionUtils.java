/*
 * Converts and tests map positions. It turns VMEPosition values (latitude, longitude, scene) into
 * engine VgPosition values and back, converts them to WGS84 or to a named layer's spatial
 * reference, and computes distances, headings, focus points and boundary checks. Most public
 * methods wrap a private ThreadGL counterpart in a FutureTask, hand it to the surface view's
 * runOrQueueEvent and block on get, so the caller receives the engine result synchronously. The
 * constructor fetches the database, map module, position toolbox and 2D manipulator once, and the
 * methods share them. Several ThreadGL bodies call other public methods of this class, such as
 * isPositionValid, getConvertToLayer or focusDistance.
 */
package com.renlevex.visiomoveessential.utils;

import com.renlevex.libVisioMove.VgIDatabase;
import com.renlevex.libVisioMove.VgIDatabaseDatasetDescriptor;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgManipulator;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionToolbox;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgSRSConstRefPtr;
import com.renlevex.visiomoveessential.model.VMEBuilding;
import com.renlevex.visiomoveessential.model.VMEFloor;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.model.VMESceneContext;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import java.util.concurrent.FutureTask;

public class VMEPositionUtils {

    /**
     * Maps scenes to layer names and back, and resolves building and floor IDs; when null,
     * isPositionValid is always false and convertVgPosition returns null.
     */
    private VMEVenueLayout mVenueLayout;
    private VMESurfaceView mVgSurfaceView;
    private VgIDatabase mVgDatabase;
    private VgIMapModule mVgMapModule;
    /**
     * Engine helper that does the actual geo conversions, distances, offsets and polygon tests;
     * stays null if the constructor received no surface view.
     */
    private VgPositionToolbox mVgPositionToolbox;
    /**
     * The manipulator registered under the name "2D", whose boundaries give the rectangle used by
     * isPositionWithinCameraBoundaries.
     */
    private VgManipulator mVg2DManipulator;

    /**
     * Builds a closed rectangle from two opposite corners. Both corners are converted to WGS84,
     * then the corners are added from top-left going clockwise and the first is repeated, all at
     * altitude 0. Example: min (2, 48) and max (3, 49) give (2,49), (3,49), (3,48), (2,48),
     * (2,49). The repeated first point is what lets isInside2DThreadGL recognise the list as one
     * closed ring.
     */
    private VgPositionVector boundingPositionsFromMinPosAndMaxPos(VgPosition pMinPos, VgPosition pMaxPos) {
        VgPosition lTopRight = geoConvertToWGS84(pMaxPos);
        VgPosition lBottomLeft = geoConvertToWGS84(pMinPos);

        VgPositionVector lBoundingPositions = new VgPositionVector();

        VgPosition lPos1 = new VgPosition(lBottomLeft.getMXOrLongitude(), lTopRight.getMYOrLatitude(), 0.0);
        VgPosition lPos2 = new VgPosition(lTopRight.getMXOrLongitude(), lTopRight.getMYOrLatitude(), 0.0);
        VgPosition lPos3 = new VgPosition(lTopRight.getMXOrLongitude(), lBottomLeft.getMYOrLatitude(), 0.0);
        VgPosition lPos4 = new VgPosition(lBottomLeft.getMXOrLongitude(), lBottomLeft.getMYOrLatitude(), 0.0);

        lBoundingPositions.add(lPos1);
        lBoundingPositions.add(lPos2);
        lBoundingPositions.add(lPos3);
        lBoundingPositions.add(lPos4);
        lBoundingPositions.add(lBoundingPositions.get(0));

        return lBoundingPositions;
    }

    /**
     * Runs convertVMEPositionThreadGL through runOrQueueEvent and waits on the FutureTask. The
     * array passed to the FutureTask is the value get returns, so the runnable's write into it
     * becomes the answer. If get throws, the exception is printed and the fresh empty array yields
     * null. The other methods with a ThreadGL counterpart use the same pattern and fall back to
     * null, false or 0.0.
     */
    public VgPosition convertVMEPosition(final VMEPosition pVMEPosition) {
        final VgPosition[] lVgPosition = new VgPosition[1];
        final Runnable lRunnable = new Runnable() {
            @Override
            public void run() {
                lVgPosition[0] = convertVMEPositionThreadGL(pVMEPosition);
            }
        };

        FutureTask<VgPosition[]> lFutureExtract = new FutureTask<VgPosition[]>(lRunnable, lVgPosition);

        mVgSurfaceView.runOrQueueEvent(lFutureExtract);
        VgPosition[] lResult = new VgPosition[1];
        try {
            lResult = lFutureExtract.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lResult[0];
    }

    /**
     * Returns null for a position that isPositionValid rejects. Otherwise it builds a VgPosition
     * with longitude as X and latitude as Y and converts it into the spatial reference of the
     * layer that the venue layout assigns to the position's scene.
     */
    private VgPosition convertVMEPositionThreadGL(VMEPosition pVMEPosition) {
        if (!isPositionValid(pVMEPosition))
            return null;

        VgPosition lPosition = new VgPosition(pVMEPosition.getLongitude(),
                pVMEPosition.getLatitude(),
                pVMEPosition.getAltitude());

        // If this name does not resolve to a valid layer, getConvertToLayer returns the
        // coordinates unconverted.
        String lLayerName = mVenueLayout.getLayerName(pVMEPosition.getScene());
        lPosition = getConvertToLayer(lPosition, lLayerName);

        return lPosition;
    }

    public VMEPosition convertVgPosition(final VgPosition pVgPosition, final String pLayerName) {
        final VMEPosition[] lVMEPosition = new VMEPosition[1];
        final Runnable lRunnable = new Runnable() {
            @Override
            public void run() {
                lVMEPosition[0] = convertVgPositionThreadGL(pVgPosition, pLayerName);
            }
        };

        FutureTask<VMEPosition[]> lFutureExtract = new FutureTask<VMEPosition[]>(lRunnable, lVMEPosition);

        mVgSurfaceView.runOrQueueEvent(lFutureExtract);
        VMEPosition[] lResult = new VMEPosition[1];
        try {
            lResult = lFutureExtract.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lResult[0];
    }

    /**
     * Converts to WGS84 first, then passes Y as latitude and X as longitude, because the
     * VMEPosition constructor takes latitude before longitude. The venue layout supplies the scene
     * from the layer name. The result is null without a venue layout, or when the built position
     * fails isPositionValid.
     */
    private VMEPosition convertVgPositionThreadGL(VgPosition pVgPosition, String pLayerName) {
        VgPosition lPosition = geoConvertToWGS84(pVgPosition);
        VMEPosition lVMEPosition = null;

        if (mVenueLayout != null) {
            VMESceneContext lVMESceneContext = mVenueLayout.getSceneForLayerName(pLayerName);

            lVMEPosition = new VMEPosition(lPosition.getMYOrLatitude(),
                    lPosition.getMXOrLongitude(),
                    lPosition.getMZOrAltitude(),
                    lVMESceneContext);
            if (!isPositionValid(lVMEPosition))
                return null;
        }

        return lVMEPosition;
    }

    public double focusDistance(final VgIViewPoint pViewPoint) {
        final double[] lValue = new double[1];
        final Runnable lRunnable = new Runnable() {
            @Override
            public void run() {
                lValue[0] = focusDistanceThreadGL(pViewPoint);
            }
        };

        FutureTask<double[]> lFutureExtract = new FutureTask<double[]>(lRunnable, lValue);

        mVgSurfaceView.runOrQueueEvent(lFutureExtract);
        double[] lResult = new double[1];
        try {
            lResult = lFutureExtract.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lResult[0];
    }

    /**
     * Slant distance from the viewpoint to its focus: altitude divided by the absolute sine of the
     * pitch, which is given in degrees. Example: altitude 100 and pitch -30 give 100 / 0.5 = 200.
     * A pitch of 0 divides by zero and yields Infinity, or NaN at altitude 0.
     */
    private double focusDistanceThreadGL(VgIViewPoint pViewPoint) {
        double lPitch = pViewPoint.getMPitch();
        double lHeight = pViewPoint.getMPosition().getMZOrAltitude();
        return lHeight / Math.abs(Math.sin(lPitch * Math.PI / 180.0));
    }

    public VgPosition focusPositionFromViewPoint(final VgIViewPoint pViewPoint) {
        final VgPosition[] lPosition = new VgPosition[1];

        final Runnable lRunnable = new Runnable() {
            @Override
            public void run() {
                lPosition[0] = focusPositionFromViewPointThreadGL(pViewPoint);
            }
        };

        FutureTask<VgPosition[]> lFutureExtract = new FutureTask<VgPosition[]>(lRunnable, lPosition);

        mVgSurfaceView.runOrQueueEvent(lFutureExtract);
        VgPosition[] lResult = new VgPosition[1];
        try {
            lResult = lFutureExtract.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lResult[0];
    }

    /**
     * Offsets the viewpoint position along its own heading and pitch by the slant distance that
     * focusDistance returns.
     */
    private VgPosition focusPositionFromViewPointThreadGL(VgIViewPoint pViewPoint) {
        double lDistance = focusDistance(pViewPoint);

        return mVgPositionToolbox.offsetPosition(
                pViewPoint.getMPosition(), pViewPoint.getMHeading(),
                pViewPoint.getMPitch(), lDistance);
    }

    public VgPosition getConvertToLayer(final VgPosition pPos, final String pLayerName) {
        final VgPosition[] lPosition = new VgPosition[1];

        final Runnable lRunnable = new Runnable() {
            @Override
            public void run() {
                lPosition[0] = getConvertToLayerInThreadGL(pPos, pLayerName);
            }
        };

        FutureTask<VgPosition[]> lFutureExtract = new FutureTask<VgPosition[]>(lRunnable, lPosition);

        mVgSurfaceView.runOrQueueEvent(lFutureExtract);
        VgPosition[] lResult = new VgPosition[1];
        try {
            lResult = lFutureExtract.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lResult[0];
    }

    /**
     * geoConvert is applied to lPos, a new VgPosition built from pPos, and that object is
     * returned. When the layer manager has no valid layer of this name, the coordinates come back
     * unconverted.
     */
    private VgPosition getConvertToLayerInThreadGL(VgPosition pPos, String pLayerName) {
        VgPosition lPos = new VgPosition(pPos);
        VgLayerRefPtr lLayer = mVgSurfaceView.getApplication().editEngine().editLayerManager().editLayer(pLayerName);
        if(null != lLayer && lLayer.isValid()) {
            mVgPositionToolbox.geoConvert(lPos, lLayer.getSRS());
        }
        return lPos;
    }

    public VgPosition geoConvertToWGS84(final VgPosition pPos) {
        final VgPosition[] lPosition = new VgPosition[1];

        final Runnable lRunnable = new Runnable() {
            @Override
            public void run() {
                lPosition[0] = geoConvertToWGS84InThreadGL(pPos);
            }
        };

        FutureTask<VgPosition[]> lFutureExtract = new FutureTask<VgPosition[]>(lRunnable, lPosition);

        mVgSurfaceView.runOrQueueEvent(lFutureExtract);
        VgPosition[] lResult = new VgPosition[1];
        try {
            lResult = lFutureExtract.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lResult[0];
    }

    /**
     * Same shape as the layer conversion but with a null SRS reference as target;
     * convertVgPositionThreadGL and boundingPositionsFromMinPosAndMaxPos read the result as
     * longitude and latitude.
     */
    private VgPosition geoConvertToWGS84InThreadGL(VgPosition pPos) {
        VgPosition vgPos = new VgPosition(pPos);

        mVgPositionToolbox.geoConvert(vgPos, VgSRSConstRefPtr.getNull());

        return vgPos;
    }

    /**
     * Sums the distances between consecutive positions, so segments of 5 and 7 give 12; fewer than
     * two positions give 0. It calls computeDistance on the caller's thread, without a FutureTask.
     */
    public double getVectorLength(VgPositionVector pVector) {
        VgPosition lCurrentPos;
        VgPosition lNextPos;
        int lNumberOfPositions = pVector.size();
        double lDistance = 0.0;
        if (lNumberOfPositions <= 1) {
            return 0.0;
        }
        for (int i = 0; i < lNumberOfPositions - 1; i++) {
            lCurrentPos = pVector.get(i);
            lNextPos = pVector.get(i + 1);

            lDistance += computeDistance(lCurrentPos, lNextPos);
        }
        return lDistance;
    }

    /**
     * If the task throws, the fresh array yields false, so the position counts as invalid.
     */
    public boolean isPositionValid(final VMEPosition pPosition) {
        final boolean[] lIsValid = new boolean[1];
        final Runnable lRunnable = new Runnable() {
            @Override
            public void run() {
                lIsValid[0] = isPositionValidThreadGL(pPosition);
            }
        };

        FutureTask<boolean[]> lFutureExtract = new FutureTask<boolean[]>(lRunnable, lIsValid);

        mVgSurfaceView.runOrQueueEvent(lFutureExtract);
        boolean[] lResult = new boolean[1];
        try {
            lResult = lFutureExtract.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lResult[0];
    }

    /**
     * A position is valid only when both checks pass. First, its latitude and longitude must lie
     * within the current dataset descriptor's minimum and maximum, with the bounds inclusive, so
     * for a latitude range of 48 to 49 the value 49 passes and 49.1 fails. Second, the venue
     * layout must resolve its scene's building and floor IDs. Without a venue layout the second
     * check stays false, so every position is invalid.
     */
    private boolean isPositionValidThreadGL(final VMEPosition pPosition) {
        // Without a dataset descriptor the position is not rejected on its coordinates
        boolean lIsInLatLonBoundaries = true;
        boolean lIsInFloorBoundaries = false;

        if (mVgDatabase != null) {
            VgIDatabaseDatasetDescriptor lDescriptor = mVgDatabase.getCurrentDatasetDescriptor();
            if (lDescriptor != null) {
                if (pPosition.getLatitude() > lDescriptor.getMMaximum().getMYOrLatitude() || pPosition.getLatitude() < lDescriptor.getMMinimum().getMYOrLatitude() || pPosition.getLongitude() > lDescriptor.getMMaximum().getMXOrLongitude() || pPosition.getLongitude() < lDescriptor.getMMinimum().getMXOrLongitude()) {
                    lIsInLatLonBoundaries = false;
                }
            }
        }
        if (mVenueLayout != null) {
            VMEBuilding[] lBuilding = new VMEBuilding[1];
            VMEFloor[] lFloor = new VMEFloor[1];
            // The one-element arrays are out-parameters for retrieveBuildingAndFloor; only its
            // boolean result is used here, and getScene() is dereferenced without a null check.
            lIsInFloorBoundaries = mVenueLayout.retrieveBuildingAndFloor(pPosition.getScene().getBuildingID(), pPosition.getScene().getFloorID(), lBuilding, lFloor);
        }

        if (lIsInLatLonBoundaries && lIsInFloorBoundaries) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Reads the 2D manipulator's current min and max corners, turns them into a closed WGS84
     * rectangle and tests the position with isInside2D. Returns false when the manipulator reports
     * no boundaries.
     */
    public boolean isPositionWithinCameraBoundaries(VgPosition pPos) {
        VgPosition lMinPos = new VgPosition();
        VgPosition lMaxPos = new VgPosition();

        if (!mVg2DManipulator.getBoundaries(lMinPos, lMaxPos))
            return false;

        VgPositionVector lBoundingPositions = boundingPositionsFromMinPosAndMaxPos(lMinPos, lMaxPos);

        return isInside2D(pPos, lBoundingPositions);
    }

    public boolean isPositionWithinMapLimits(final VgPosition pPosition) {
        final boolean[] lIsInside = new boolean[1];
        final Runnable lRunnable = new Runnable() {
            @Override
            public void run() {
                lIsInside[0] = isPositionWithinMapLimitsThreadGL(pPosition);
            }
        };

        FutureTask<boolean[]> lFutureExtract = new FutureTask<boolean[]>(lRunnable, lIsInside);

        mVgSurfaceView.runOrQueueEvent(lFutureExtract);
        boolean[] lResult = new boolean[1];
        try {
            lResult = lFutureExtract.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lResult[0];
    }

    /**
     * Builds the closed rectangle from the dataset descriptor's bounds and passes it straight to
     * the toolbox's isInside2D, not to this class's ring splitter. Returns false when there is no
     * database or no current descriptor.
     */
    private boolean isPositionWithinMapLimitsThreadGL(final VgPosition pPosition) {
        if (mVgDatabase != null) {
            VgIDatabaseDatasetDescriptor lDescriptor = mVgDatabase.getCurrentDatasetDescriptor();
            if (lDescriptor != null) {
                VgPositionVector lBoundingPositions = boundingPositionsFromMinPosAndMaxPos(lDescriptor.getMMinimum(), lDescriptor.getMMaximum());

                return mVgPositionToolbox.isInside2D(pPosition, lBoundingPositions);

            }
        }
        return false;
    }

    public boolean isInside2D(final VgPosition pPosition, final VgPositionVector pPosVector) {
        final boolean[] lValue = new boolean[1];
        final Runnable lRunnable = new Runnable() {
            @Override
            public void run() {
                lValue[0] = isInside2DThreadGL(pPosition, pPosVector);
            }
        };

        FutureTask<boolean[]> lFutureExtract = new FutureTask<boolean[]>(lRunnable, lValue);

        mVgSurfaceView.runOrQueueEvent(lFutureExtract);
        boolean[] lResult = new boolean[1];
        try {
            lResult = lFutureExtract.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lResult[0];
    }

    /**
     * Treats pPosVector as closed rings laid end to end. Points accumulate until the buffer holds
     * more than two and the newest has exactly the first point's X and Y; that ring is tested,
     * then cleared so the next point starts a new ring. Example: a 5-point rectangle closes at
     * index 4 and is tested whole. Returns true at the first ring that contains the position.
     * Trailing points that never close a ring are not tested, and a vector with no closed ring
     * gives false.
     */
    private boolean isInside2DThreadGL(VgPosition pPosition, VgPositionVector pPosVector) {
        VgPositionVector lSmallVector = new VgPositionVector();

        boolean lWithinMapLimits = false;

        // Check every polygon in the map boundaries
        for (int k = 0; k < pPosVector.size(); k++) {
            VgPosition lCoordinate = pPosVector.get(k);
            lSmallVector.add(lCoordinate);

            // Check a polygon
            if (lSmallVector.size() > 2 && lCoordinate.getMXOrLongitude() == lSmallVector.get(0).getMXOrLongitude() && lCoordinate.getMYOrLatitude() == lSmallVector.get(0).getMYOrLatitude()) {

                lWithinMapLimits = mVgPositionToolbox.isInside2D(pPosition, lSmallVector);
                if (lWithinMapLimits)
                    return true;
                else
                    lSmallVector.clear();
            }

        }
        return false;
    }


    /**
     * Makes the toolbox distance non-negative: a result of -12.5 becomes 12.5.
     */
    public double computeDistance(VgPosition pCurrentPos, VgPosition pNextPos) {
        double lDistance = mVgPositionToolbox.computeDistance(pCurrentPos, pNextPos);

        if (lDistance < 0) {
            lDistance = Math.abs(lDistance);
        }
        return lDistance;
    }

    public VgPosition newPositionInScene(final double pLongitude, final double pLatitude, final double pAltitude) {
        final VgPosition[] lPosition = new VgPosition[1];
        final Runnable lRunnable = new Runnable() {
            @Override
            public void run() {
                lPosition[0] = newPositionInSceneInThreadGL(pLongitude, pLatitude, pAltitude);
            }
        };

        FutureTask<VgPosition[]> lFutureExtract = new FutureTask<VgPosition[]>(lRunnable, lPosition);

        mVgSurfaceView.runOrQueueEvent(lFutureExtract);
        VgPosition[] lResult = new VgPosition[1];
        try {
            lResult = lFutureExtract.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lResult[0];
    }

    /**
     * Does no conversion: the given numbers are only tagged with the toolbox's current scene SRS.
     */
    private VgPosition newPositionInSceneInThreadGL(double pLongitude, double pLatitude, double pAltitude) {
        VgSRSConstRefPtr lCurrentSceneSRS = mVgPositionToolbox.getSceneSRS();
        return new VgPosition(pLongitude, pLatitude, pAltitude, lCurrentSceneSRS);
    }


    /**
     * Builds a reference point at an offset of 1 with heading 0 and pitch 0 from the current
     * position. It then asks the toolbox for the angle at pCurrentPos between that axis and
     * pNextPos, narrowed to float, on the caller's thread.
     */
    public float computeHeadingAngle(VgPosition pCurrentPos, VgPosition pNextPos) {
        VgPosition lAxePos = mVgPositionToolbox.offsetPosition(pCurrentPos, 0, 0, 1);
        double lAngle = mVgPositionToolbox.computeHeadingAngle(pCurrentPos, lAxePos, pNextPos);
        return (float) lAngle;
    }

    /**
     * For a valid position whose building and floor resolve, writes into positions[0] a position
     * at the same longitude and latitude, with an altitude halfway through the layer's height
     * range, and returns true. Example: a range of 10 to 14 gives 12. positions needs at least one
     * slot and is left untouched whenever false is returned.
     */
    public boolean absolutePosition(VMEPosition pPosition, VgPosition[] positions) {
        //Determine height range for absolutePosition method
        if (isPositionValid(pPosition)) {
            VMEBuilding[] lBuilding = new VMEBuilding[1];
            VMEFloor[] lFloor = new VMEFloor[1];
            // isPositionValid returns false without a venue layout, so mVenueLayout is non-null
            // here.
            boolean lIsInFloorBoundaries = mVenueLayout.retrieveBuildingAndFloor(pPosition.getScene().getBuildingID(), pPosition.getScene().getFloorID(), lBuilding, lFloor);
            if (lIsInFloorBoundaries) {
                String lLayerName;
                // Falls back to the venue's global layer when no floor object is returned.
                if (lFloor[0] != null)
                    lLayerName = lFloor[0].mLayer;
                else
                    lLayerName = mVenueLayout.mGlobalLayerName;
                // An empty layer name skips the height lookup and leads to false.
                if (!lLayerName.isEmpty()) {
                    float[] lMinHeight = new float[1];
                    float[] lMaxHeight = new float[1];

                    if (mVgMapModule.getHeightRangeForLayer(lLayerName, lMinHeight, lMaxHeight)) {
                        float lFloatHeight = (lMinHeight[0] + lMaxHeight[0]) / 2;
                        positions[0] = new VgPosition(pPosition.getLongitude(), pPosition.getLatitude(), lFloatHeight);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fetches the database, map module, position toolbox and the "2D" manipulator from the surface
     * view's application once; with a null surface view these fields stay null.
     */
    public VMEPositionUtils(VMESurfaceView pVgSurfaceView, VMEVenueLayout pVenueLayout) {
        mVenueLayout = pVenueLayout;
        mVgSurfaceView = pVgSurfaceView;

        if (mVgSurfaceView != null) {
            mVgDatabase = mVgSurfaceView.getApplication().editEngine().editDatabase();
            mVgMapModule = mVgSurfaceView.getApplication().editMapModule();
            mVgPositionToolbox = mVgSurfaceView.getApplication().editEngine().getPositionToolbox();
            mVg2DManipulator = mVgSurfaceView.getApplication().editManipulatorManager().editManipulatorObject("2D");
        }
    }


}
