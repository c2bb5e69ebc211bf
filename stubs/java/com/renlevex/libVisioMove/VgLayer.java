/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgLayer: a layer of the map (a floor, or the outdoor layer): its scene position offset, alpha, LOD and load factors.
 */
package com.renlevex.libVisioMove;

public class VgLayer extends VgSpatial {
    final String mName;
    final VgPosition mPosition;
    float mAlpha = 1.0f;
    float mLODFactor;
    float mLoadFactor = 1.0f;
    boolean mHostedVisible = true;

    VgLayer(VgEngine pEngine, VgMapData.Layer pLayer) {
        super(pEngine);
        mName = pLayer.mName;
        mLODFactor = pLayer.mLODFactor;
        mPosition = new VgPosition(0, 0, 0, pEngine.getPositionToolbox().getSceneSRS());
    }

    @Override
    void applyChannel(VgStringPair pChannel, VgFunctorDescriptor pFunctor) {
        if (VgAnimationChannels.getMscPositionChannel().equals(pChannel)) {
            VgPosition lEnd = pFunctor.endPosition();
            if (lEnd != null) {
                setPosition(lEnd);
            }
        } else if (VgAnimationChannels.getMscAlpha().equals(pChannel.mSecond)) {
            Float lEnd = pFunctor.endFloat();
            if (lEnd != null) {
                mAlpha = lEnd;
            }
        }
    }

    public String getName() {
        return mName;
    }

    public VgPosition getPosition() {
        return new VgPosition(mPosition);
    }

    public void setPosition(VgPosition pPosition) {
        mPosition.assign(pPosition);
        mEngine.getPositionToolbox().geoConvert(mPosition, mEngine.getPositionToolbox().getSceneSRS());
    }

    public VgSRSConstRefPtr getSRS() {
        return new VgSRSConstRefPtr(VgSRS.WGS84);
    }

    public float getLODFactor() {
        return mLODFactor;
    }

    public void setLODFactor(float pFactor) {
        mLODFactor = pFactor;
    }

    public void setLoadFactor(float pFactor) {
        mLoadFactor = pFactor;
    }

    public void setHostedVisible(boolean pVisible) {
        mHostedVisible = pVisible;
    }

    public VgValue getAnimationChannelValue(String pChannel) {
        return new VgValue(VgAnimationChannels.getMscAlpha().equals(pChannel) ? mAlpha : null);
    }
}
