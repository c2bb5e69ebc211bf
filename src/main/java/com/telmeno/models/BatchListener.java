/*
 * Callback receiving each Batch through onBatch and a boolean state through onStateChanged.
 */
package com.telmeno.models;

public interface BatchListener {
    void onBatch(Batch batch);

    void onStateChanged(boolean state);
}
