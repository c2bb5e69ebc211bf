/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgBinaryBufferConstRefPtr: reference to a binary buffer.
 */
package com.renlevex.libVisioMove;

public class VgBinaryBufferConstRefPtr extends VgRefPtr<VgBinaryBuffer> {
    public VgBinaryBufferConstRefPtr() {
        super(null);
    }
}
