/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgINavigationInstructionConstRefPtr: reference to a navigation instruction, with its members.
 */
package com.renlevex.libVisioMove;

public class VgINavigationInstructionConstRefPtr extends VgRefPtr<VgINavigationInstruction> {
    VgINavigationInstructionConstRefPtr(VgINavigationInstruction pInstruction) {
        super(pInstruction);
    }

    public VgINavigationInstructionConstRefPtr(VgINavigationInstructionConstRefPtr pOther) {
        super(pOther == null ? null : pOther.mPtr);
    }

    /** The instruction's positions (live), from its start to where its maneuver is made. */
    public VgPositionVector getInstructionPositions() {
        VgPositionVector lPositions = new VgPositionVector();
        lPositions.mItems.addAll(mPtr.mPositions);
        return lPositions;
    }

    public VgPosition getPosition() {
        return new VgPosition(mPtr.start());
    }

    public String getLayer() {
        return mPtr.mLayer;
    }

    public float getHeight() {
        return mPtr.mHeight;
    }

    public String getModality() {
        return mPtr.mModality;
    }

    public long getDestinationIndex() {
        return mPtr.mDestinationIndex;
    }

    public long getIndex() {
        return mPtr.mIndex;
    }

    public VgManeuverType getManeuverType() {
        return mPtr.mManeuverType;
    }

    public VgNearPlaceVector getNearPlaces() {
        VgNearPlaceVector lPlaces = new VgNearPlaceVector();
        lPlaces.mItems.addAll(mPtr.mNearPlaces);
        return lPlaces;
    }
}
