/*
 * A mutable geographic point made of latitude, longitude and altitude, plus a VMESceneContext that
 * gives its building and floor or marks it as outside. Equality compares the three numbers through
 * VMEMath.compare at the DECIMAL_DEGREES_PRECISION tolerance, and compares the scenes by building
 * and floor ID.
 */
package com.renlevex.visiomoveessential.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlevex.visiomoveessential.math.VMEMath;
import com.renlevex.visiomoveessential.utils.VMEConstants;

public class VMEPosition {

  private double mLatitude = 0.0;
  private double mLongitude = 0.0;
  private double mAltitude = 0.0;
  private VMESceneContext mScene = null;

  /**
   * With no scene argument, the point gets a new VMESceneContext with empty IDs, which isOutside
   * reports as outside.
   */
  public VMEPosition(final double latitude, final double longitude, final double altitude) {
    this.mLatitude = latitude;
    this.mLongitude = longitude;
    this.mAltitude = altitude;
    this.mScene = new VMESceneContext();
  }

  public VMEPosition(final double latitude, final double longitude, final double altitude, final VMESceneContext scene) {
    this.mLatitude = latitude;
    this.mLongitude = longitude;
    this.mAltitude = altitude;
    this.mScene = scene;
  }

  public VMEPosition(final VMEPosition position) {
    // Copies the three numbers but shares the same scene object. VMESceneContext has no setters,
    // so neither copy can alter the other's scene by changing that object.
    this(position.getLatitude(), position.getLongitude(), position.getAltitude(), position.getScene());
  }

  //region equals
  @Override
  public boolean equals(@Nullable final Object other) {
    if (this == other) return true;
    if (other instanceof VMEPosition) {
      final VMEPosition otherPoint = (VMEPosition) other;
      // otherPoint.getScene() has the static type VMESceneContext, so the scene test calls that
      // class's equals overload, which compares the building and floor strings.
      return VMEMath.compare(this.getLatitude(), otherPoint.getLatitude(), VMEConstants.DECIMAL_DEGREES_PRECISION)
          && VMEMath.compare(this.getLongitude(), otherPoint.getLongitude(), VMEConstants.DECIMAL_DEGREES_PRECISION)
          && VMEMath.compare(this.getAltitude(), otherPoint.getAltitude(), VMEConstants.DECIMAL_DEGREES_PRECISION)
          && this.getScene().equals(otherPoint.getScene());
    }
    return false;
  }

  //endregion
  public double getAltitude() {
    return mAltitude;
  }

  public double getLatitude() { return mLatitude; }

  public double getLongitude() {
    return mLongitude;
  }

  public VMESceneContext getScene() {
    return mScene;
  }

  public void setAltitude(double altitude) {
    this.mAltitude = altitude;
  }

  public void setLatitude(double latitude) { this.mLatitude = latitude; }

  public void setLongitude(double longitude) { this.mLongitude = longitude; }

  public void setScene(VMESceneContext scene) { this.mScene = scene; }

  @NonNull
  @Override
  public String toString() {
    // Example: a point at latitude 1, longitude 2 and altitude 0 that is outside prints
    // VMEPosition{lat=1.0, lon=2.0, alt=0.0, scene=VMESceneContext{Outside}}.
    return this.getClass().getSimpleName()
        + "{lat=" + this.getLatitude()
        + ", lon=" + this.getLongitude()
        + ", alt=" + this.getAltitude()
        + ", scene=" + getScene().toString()
        + "}";
  }
}
