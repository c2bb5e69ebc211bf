/*
 * Extends the base place with display settings for a place added at run time: an image URI, a
 * position and size, the anchor, altitude and display modes, an orientation and a visibility ramp.
 * The constructor lets the base class parse the JSON info and then stores every other argument as
 * given. Any of these values may be null, and none is checked or given a default, so code that
 * reads the getters must handle null for each one.
 */
package com.renlevex.visiomoveessential.model;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlevex.visiomoveessential.interfaces.VMEPlaceInterface.VMEPlaceAltitudeMode;
import com.renlevex.visiomoveessential.interfaces.VMEPlaceInterface.VMEPlaceAnchorMode;
import com.renlevex.visiomoveessential.interfaces.VMEPlaceInterface.VMEPlaceDisplayMode;
import com.renlevex.visiomoveessential.interfaces.VMEPlaceInterface.VMEPlaceOrientation;
import com.renlevex.visiomoveessential.interfaces.VMEPlaceInterface.VMEPlaceSize;
import com.renlevex.visiomoveessential.interfaces.VMEPlaceInterface.VMEPlaceVisibilityRamp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dynamic place
 */
public class VMEPlaceDynamic extends VMEPlace {

  // region Private Members
  @Nullable
  private final Uri imageURL;
  @Nullable
  private final VMEPosition position;
  @Nullable
  private final VMEPlaceSize size;
  @Nullable
  private final VMEPlaceAnchorMode anchorMode;
  @Nullable
  private final VMEPlaceAltitudeMode altitudeMode;
  @Nullable
  private final VMEPlaceDisplayMode displayMode;
  @Nullable
  private final VMEPlaceOrientation orientation;
  @Nullable
  private final VMEPlaceVisibilityRamp visibilityRamp;
  //endregion

  /**
   * @param ID                    Place ID
   * @param imageURL              Dynamic place image URL
   * @param placeInfo             Place information in JSON
   * @param position              Place position
   * @param size                  Place size
   * @param anchorMode            Place anchor mode
   * @param altitudeMode          Place altitude mode
   * @param displayMode           Place display mode
   * @param orientation           Place orientation
   * @param visibilityRamp        Place visibility ramp
   */
  public VMEPlaceDynamic(
      @NonNull final String ID,
      @Nullable final Uri imageURL,
      @Nullable final JSONObject placeInfo,
      @Nullable final VMEPosition position,
      @Nullable final VMEPlaceSize size,
      @Nullable final VMEPlaceAnchorMode anchorMode,
      @Nullable final VMEPlaceAltitudeMode altitudeMode,
      @Nullable final VMEPlaceDisplayMode displayMode,
      @Nullable final VMEPlaceOrientation orientation,
      @Nullable final VMEPlaceVisibilityRamp visibilityRamp) throws JSONException {
    // A JSONException thrown while the base class reads the category array passes to the caller,
    // and no instance is created.
    super(ID, placeInfo);

    this.imageURL = imageURL;
    // The reference is stored, not copied. VMEPosition has setters, so later changes the caller
    // makes to that object show through getPosition.
    this.position = position;
    this.size = size;
    this.anchorMode = anchorMode;
    this.altitudeMode = altitudeMode;
    this.displayMode = displayMode;
    this.orientation = orientation;
    this.visibilityRamp = visibilityRamp;
  }

  //region Getters
  @Nullable
  public VMEPlaceAltitudeMode getAltitudeMode() {
    return altitudeMode;
  }

  @Nullable
  public VMEPlaceAnchorMode getAnchorMode() {
    return anchorMode;
  }

  @Nullable
  public VMEPlaceDisplayMode getDisplayMode() {
    return displayMode;
  }

  @Nullable
  public Uri getImageURL() {
    return imageURL;
  }

  @Nullable
  public VMEPlaceOrientation getOrientation() {
    return orientation;
  }

  /**
   * Returns the stored object itself. Setting latitude, longitude, altitude or scene on the result
   * also changes this place's position.
   */
  @Nullable
  public VMEPosition getPosition() {
    return position;
  }

  @Nullable
  public VMEPlaceSize getSize() {
    return size;
  }

  @Nullable
  public VMEPlaceVisibilityRamp getVisibilityRamp() {
    return visibilityRamp;
  }
  //endregion
}
