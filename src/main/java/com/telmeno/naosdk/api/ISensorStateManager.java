/*
 * Registry for ISensorStateListener callbacks, which adds and removes listeners through register
 * and unregister; its CppProxy implementation hands each listener, with its native handle, to
 * native code.
 */
package com.telmeno.naosdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ISensorStateManager {
    public abstract void registerSensorsListener(ISensorStateListener listener);

    public abstract void unregisterSensorsListener(ISensorStateListener listener);

    /**
     * Every public call asserts that the proxy is not yet destroyed, and that check runs only when
     * assertions are enabled.
     */
    private static final class CppProxy extends ISensorStateManager {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }
        public void registerSensorsListener(ISensorStateListener listener) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_registerSensorsListener(this.nativeRef, listener);
        }
        private native void native_registerSensorsListener(long _nativeRef, ISensorStateListener listener);
        public void unregisterSensorsListener(ISensorStateListener listener) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_unregisterSensorsListener(this.nativeRef, listener);
        }
        private native void native_unregisterSensorsListener(long _nativeRef, ISensorStateListener listener);
        /**
         * The first call frees the native handle; later calls, including the one from finalize,
         * find the flag already set and return.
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
