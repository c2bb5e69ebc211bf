package com.renlevex.visiomoveessential.model;

import com.renlevex.libVisioMove.VgPosition;

/**
 * The configuration a layer of the map is to be set to: visibility, position and level of detail.
 */
public class VMELayerConfig {
    public String mId;
    public boolean mVisible;
    public boolean mHostedVisible; // visibility of what the layer hosts (places, markers)
    public boolean mAnimated;
    public double mLodFactor;
    public VgPosition mPosition;
}
