/*
 * Identifies the building and floor that a position lies on, with a pair of empty IDs meaning
 * outside. Both IDs are set only by the constructors and are never changed afterwards.
 */
package com.renlevex.visiomoveessential.model;

import androidx.annotation.NonNull;

/**
 * Data used to represent a building and floor ID.
 */
public class VMESceneContext {
  @NonNull
  private String buildingID = "";
  @NonNull
  private String floorID = "";

  // This constructor represents an outside environment
  public VMESceneContext() { }

  public VMESceneContext(@NonNull final String buildingID, @NonNull final String floorID) {
    this.buildingID = buildingID;
    this.floorID = floorID;
  }

  /**
   * This overloads Object.equals rather than overriding it, so it is chosen only when the
   * argument's static type is VMESceneContext. The == test is a shortcut taken before
   * String.equals.
   */
  public boolean equals(@NonNull final VMESceneContext other) {
    if (    (this.getBuildingID() == other.getBuildingID() || this.getBuildingID().equals(other.getBuildingID()))
        &&  (this.getFloorID() == other.getFloorID() || this.getFloorID().equals(other.getFloorID()))) {
      return true;
    }
    return false;
  }

  @NonNull
  public String getBuildingID() {
    return this.buildingID;
  }

  @NonNull
  public String getFloorID() {
    return this.floorID;
  }

  /**
   * True only when both IDs are empty. A building ID with an empty floor ID counts as inside.
   */
  public boolean isOutside() {
    if (this.buildingID.isEmpty() && this.floorID.isEmpty())
      return true;
    return false;
  }

  @NonNull
  @Override
  public String toString() {
    String s = this.getClass().getSimpleName();
    if (isOutside()) {
      s += "{Outside}";
    } else {
      s += "{Building ID=" + this.getBuildingID();
      s += ", Floor ID=" + this.getFloorID();
      s += "}";
    }
    return s;
  }
}
