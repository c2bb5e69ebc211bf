/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgPOIDescriptor: a place of the map: centre, outline (bounding positions), layer, heading (degrees), height (m).
 */
package com.renlevex.libVisioMove;

public class VgPOIDescriptor {
    VgPosition mCenter = new VgPosition();
    VgPositionVector mBoundingPositions = new VgPositionVector();
    String mLayerName = "";
    double mHeading;
    double mHeight;

    public VgPOIDescriptor() {
    }

    public VgPosition getMCenter() {
        return mCenter;
    }

    public void setMCenter(VgPosition pCenter) {
        mCenter = new VgPosition(pCenter);
    }

    public VgPositionVector getMBoundingPositions() {
        return mBoundingPositions;
    }

    public void setMBoundingPositions(VgPositionVector pPositions) {
        VgPositionVector lCopy = new VgPositionVector();
        for (VgPosition iPosition : pPositions.mItems) {
            lCopy.add(new VgPosition(iPosition));
        }
        mBoundingPositions = lCopy;
    }

    public String getMLayerName() {
        return mLayerName;
    }

    public void setMLayerName(String pLayerName) {
        mLayerName = pLayerName;
    }

    public double getMHeading() {
        return mHeading;
    }

    public void setMHeading(double pHeading) {
        mHeading = pHeading;
    }

    public double getMHeight() {
        return mHeight;
    }

    public void setMHeight(double pHeight) {
        mHeight = pHeight;
    }
}
