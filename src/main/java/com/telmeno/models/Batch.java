/*
 * Empty abstract base that gives BLE and sensor batches one shared type.
 */
package com.telmeno.models;

public abstract class Batch {
    public Batch() {
    }
}
