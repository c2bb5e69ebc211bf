/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgBinaryBuffer: bytes handed to the engine (an image file's content).
 */
package com.renlevex.libVisioMove;

public class VgBinaryBuffer {
    final byte[] mData;

    public VgBinaryBuffer(byte[] pData, boolean pCopy) {
        mData = pCopy && pData != null ? pData.clone() : pData;
    }
}
