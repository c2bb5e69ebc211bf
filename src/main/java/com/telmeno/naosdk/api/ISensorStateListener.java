/*
 * Callback for sensor activation changes that carries an integer state, with a CppProxy that
 * forwards the call and its native handle to native code and releases the handle at most once.
 */
package com.telmeno.naosdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ISensorStateListener {
    public abstract void onSensorsActivation(int activeState);

    private static final class CppProxy extends ISensorStateListener {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * A zero handle is refused with a RuntimeException, so a constructed proxy always holds a
         * nonzero one.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }
        public void onSensorsActivation(int activeState) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onSensorsActivation(this.nativeRef, activeState);
        }
        private native void native_onSensorsActivation(long _nativeRef, int activeState);
        /**
         * After the first call, repeat calls do nothing, including the one made from finalize.
         */
        public void destroy() {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }
        private native void nativeDestroy(long nativeRef);
    }
}
