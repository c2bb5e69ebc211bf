/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgLineDescriptorRefPtr: reference to a line descriptor, with its members.
 */
package com.renlevex.libVisioMove;

public class VgLineDescriptorRefPtr extends VgRefPtr<VgLineDescriptor> {
    VgLineDescriptorRefPtr(VgLineDescriptor pDescriptor) {
        super(pDescriptor);
    }

    public void setMPositions(VgPositionVector pPositions) {
        VgPositionVector lCopy = new VgPositionVector();
        for (VgPosition iPosition : pPositions.mItems) {
            lCopy.add(new VgPosition(iPosition));
        }
        mPtr.mPositions = lCopy;
    }

    public VgPositionVector getMPositions() {
        return mPtr.mPositions;
    }

    public void setMWidth(float pWidth) {
        mPtr.mWidth = pWidth;
    }

    public void setMTexture(VgITextureRefPtr pTexture) {
        mPtr.mTexture = pTexture == null ? null : pTexture.mPtr;
    }

    public void setMTextureSize(float pSize) {
        mPtr.mTextureSize = pSize;
    }

    public void setMHaveCaps(boolean pHaveCaps) {
        mPtr.mHaveCaps = pHaveCaps;
    }
}
