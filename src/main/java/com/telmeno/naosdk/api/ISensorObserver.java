/*
 * Sink for raw sensor payloads tagged by sensor type, with a native default UUID map, whose
 * CppProxy forwards each payload with its native handle to native code and releases that handle at
 * most once.
 */
package com.telmeno.naosdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ISensorObserver {
    public abstract void notifyOfNewData(TSENSORTYPE type, byte[] data);

    /**
     * Static and native, so it needs no instance; ISensorProxyFactory.setUuidMap accepts a map of
     * this type.
     */
    public static native UuidMap getDefaultUuidMap();

    private static final class CppProxy extends ISensorObserver {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }
        public void notifyOfNewData(TSENSORTYPE type, byte[] data) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_notifyOfNewData(this.nativeRef, type, data);
        }
        private native void native_notifyOfNewData(long _nativeRef, TSENSORTYPE type, byte[] data);
        /**
         * Only the first call to destroy or finalize releases the native handle, because getAndSet
         * flips the flag atomically.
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
