package com.renlevex.visiomoveessential.model;

/**
 * VMELocation class
 */
public class VMELocation {

    private VMEPosition mPosition;
    private float mAccuracy;
    private float mBearing;

    /**
     * Constructor
     *
     * @param position Position as VMEPosition
     * @param bearing Bearing of the user
     * @param accuracy Accuracy of the position
     */
    public VMELocation(VMEPosition position, float bearing, float accuracy) {
        mPosition = position;
        mAccuracy = accuracy;
        mBearing = bearing;
    }

    /**
     * Constructor
     *
     * @param location Location as VMELocation
     */
    public VMELocation(VMELocation location) {
        // The copy gets a new VMEPosition built from the source position instead of sharing the
        // instance. Note that bearing comes before accuracy, in the order the constructor expects.
        this(new VMEPosition(location.mPosition),
                location.mBearing,
                location.mAccuracy);
    }

    /**
     * Accessor to the position
     *
     * @return The position as VMEPosition
     */
    public VMEPosition getPosition() {
        return mPosition;
    }

    /**
     * Mutator for the position
     *
     * @param position Position as VMEPosition
     */
    public void setPosition(VMEPosition position) {
        // The position is stored as given, not copied.
        mPosition = position;
    }

    /**
     * Accessor to the accuracy
     *
     * @return The accuracy
     */
    public float getAccuracy() {
        return mAccuracy;
    }

    /**
     * Mutator for the accuracy
     *
     * @param accuracy Accuracy of user's position
     */
    public void setAccuracy(float accuracy) {
        mAccuracy = accuracy;
    }

    /**
     * Accessor to the bearing
     *
     * @return The bearing
     */
    public float getBearing() {
        return mBearing;
    }

    /**
     * Mutator to the bearing
     *
     * @param bearing Bearing of the user
     */
    public void setBearing(float bearing) {
        mBearing = bearing;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof VMELocation) {
            VMELocation otherAsLocation = (VMELocation) other;
            // This side's position must be non-null. Position equality is decided by
            // VMEPosition.equals.
            if (!getPosition().equals(otherAsLocation.mPosition)) {
                return false;
            }
            // Floats are compared exactly. A NaN accuracy or bearing never equals itself, so such
            // a location equals only the same instance.
            if (getAccuracy() != otherAsLocation.getAccuracy()) {
                return false;
            }
            if (getBearing() != otherAsLocation.getBearing()) {
                return false;
            }
            return true;
        }
        return false;
    }
}
