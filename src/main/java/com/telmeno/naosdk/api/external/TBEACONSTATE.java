package com.telmeno.naosdk.api.external;

/** Proximity state of a zone's beacons: the nearest one heard within the near range, beyond it, or none heard. */
public enum TBEACONSTATE {
    UNSEEN,
    FAR,
    NEAR
}
