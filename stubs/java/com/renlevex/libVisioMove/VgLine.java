/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgLine: a line of the scene along positions, drawn with a texture.
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgLine extends VgIGeometry {
    final List<VgPosition> mPositions = new ArrayList<>();
    float mWidth;
    float mTextureSize;
    boolean mHaveCaps;
    VgITexture mTexture;
    float mTextureAnimationSpeed;

    VgLine(VgEngine pEngine, VgLineDescriptor pDescriptor) {
        super(pEngine);
        for (VgPosition iPosition : pDescriptor.mPositions.mItems) {
            mPositions.add(new VgPosition(iPosition));
        }
        mWidth = pDescriptor.mWidth;
        mTextureSize = pDescriptor.mTextureSize;
        mHaveCaps = pDescriptor.mHaveCaps;
        mTexture = pDescriptor.mTexture;
    }

    @Override
    String className() {
        return "Vg3DModule::VgLine";
    }

    @Override
    VgPosition anchor() {
        return mPositions.isEmpty() ? new VgPosition() : new VgPosition(mPositions.get(0));
    }

    public boolean setTexture(VgITextureRefPtr pTexture) {
        mTexture = pTexture == null ? null : pTexture.mPtr;
        mEngine.sceneChanged();
        return true;
    }

    public void setTextureAnimationSpeed(float pSpeed) {
        mTextureAnimationSpeed = pSpeed;
    }
}
