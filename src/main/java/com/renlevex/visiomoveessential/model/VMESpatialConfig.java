package com.renlevex.visiomoveessential.model;

import com.renlevex.libVisioMove.VgPosition;

/**
 * The configuration the spatials of a building are to be set to.
 */
public class VMESpatialConfig {
    public String mId;
    public boolean mVisible;
    public VgPosition mPosition;
}
