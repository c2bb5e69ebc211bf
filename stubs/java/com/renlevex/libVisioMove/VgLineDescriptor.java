/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgLineDescriptor: what a line is made from.
 */
package com.renlevex.libVisioMove;

public class VgLineDescriptor {
    VgPositionVector mPositions = new VgPositionVector();
    float mWidth = 1.0f;
    float mTextureSize = 1.0f;
    boolean mHaveCaps;
    VgITexture mTexture;

    VgLineDescriptor() {
    }

    public static VgLineDescriptorRefPtr create() {
        return new VgLineDescriptorRefPtr(new VgLineDescriptor());
    }
}
