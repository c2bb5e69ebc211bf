/*
 * Abstract factory and configuration point for sensors: create returns an ISensorProxy for a
 * sensor type, given the ISensorObserver passed with it. The other methods set the UUID map, the
 * BLE reset option, wakelock requests and releases, and a list of BLE service UUIDs for scan
 * filtering. CppProxy implements all six by forwarding its native handle and the arguments to
 * native methods, and it frees the handle at most once.
 */
package com.telmeno.naosdk.api;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ISensorProxyFactory {
    public abstract ISensorProxy create(TSENSORTYPE type, ISensorObserver observer);

    public abstract void setUuidMap(UuidMap uuid_map);

    public abstract void bleResetEnabled(boolean enabled);

    public abstract void requestWakelock(boolean flag);

    public abstract void releaseWakelock(boolean flag);

    public abstract void setBLEDevicesScanFilter(ArrayList<String> bleServiceUUIDs);

    /**
     * The constructor throws on a zero handle, so every later forward carries a nonzero one.
     */
    private static final class CppProxy extends ISensorProxyFactory {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }
        /**
         * The returned proxy comes straight from native code; this wrapper adds only the
         * destroyed-state assertion, which runs only when assertions are enabled.
         */
        public ISensorProxy create(TSENSORTYPE type, ISensorObserver observer) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_create(this.nativeRef, type, observer);
        }
        private native ISensorProxy native_create(long _nativeRef, TSENSORTYPE type, ISensorObserver observer);
        public void setUuidMap(UuidMap uuid_map) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setUuidMap(this.nativeRef, uuid_map);
        }
        private native void native_setUuidMap(long _nativeRef, UuidMap uuid_map);
        public void bleResetEnabled(boolean enabled) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_bleResetEnabled(this.nativeRef, enabled);
        }
        private native void native_bleResetEnabled(long _nativeRef, boolean enabled);
        public void requestWakelock(boolean flag) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_requestWakelock(this.nativeRef, flag);
        }
        private native void native_requestWakelock(long _nativeRef, boolean flag);
        public void releaseWakelock(boolean flag) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_releaseWakelock(this.nativeRef, flag);
        }
        private native void native_releaseWakelock(long _nativeRef, boolean flag);
        public void setBLEDevicesScanFilter(ArrayList<String> bleServiceUUIDs) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setBLEDevicesScanFilter(this.nativeRef, bleServiceUUIDs);
        }
        private native void native_setBLEDevicesScanFilter(long _nativeRef, ArrayList<String> bleServiceUUIDs);
        /**
         * getAndSet(true) returns the previous flag, so only the first destroy, whether explicit
         * or from finalize, calls nativeDestroy.
         */
        public void destroy() {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Releases the native handle when the proxy is collected if destroy was never called.
         */
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }
        private native void nativeDestroy(long nativeRef);
    }
}
