/*
 * A scene update that carries a view mode and an optional building ID and floor ID, either of
 * which may be null. There are no setters, so the constructor fixes all three values and the
 * getters only read them back.
 */
package com.renlevex.visiomoveessential.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlevex.visiomoveessential.interfaces.VMEMapInterface;

/**
 * @hide
 */
public class VMESceneUpdateVenue extends VMEMapInterface.SceneUpdate {

  //region Private Members
  @Nullable
  private String mBuildingID = null;
  @Nullable
  private String mFloorID = null;
  @NonNull
  private VMEViewMode mViewMode;
  // endregion

  public VMESceneUpdateVenue(@NonNull final VMEViewMode viewMode,
                             @Nullable final String buildingID,
                             @Nullable final String floorID) {
    mViewMode = viewMode;
    mBuildingID = buildingID;
    mFloorID = floorID;
  }

  //region Getters
  @Nullable
  public String getBuildingID() {
    return mBuildingID;
  }

  @Nullable
  public String getFloorID() {
    return mFloorID;
  }


  @NonNull
  public VMEViewMode getViewMode() {
    return mViewMode;
  }
  //endregion
}
