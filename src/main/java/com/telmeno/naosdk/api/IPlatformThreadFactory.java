/*
 * Abstract set of thread services: start a named thread that runs a ThreadFunc, report whether the
 * caller is on the main thread, and post a ThreadFunc to the UI thread. CppProxy implements all
 * three by passing its native handle and the arguments to matching native methods. Its handle is
 * checked to be nonzero at construction and is freed at most once, through destroy or finalize.
 */
package com.telmeno.naosdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IPlatformThreadFactory {
    /**
     * Creates a thread with the given name that runs the given function.
     */
    public abstract void createThread(String threadName, ThreadFunc threadFunc);

    public abstract boolean isMainThread();

    public abstract void postToUIThread(ThreadFunc task);

    /**
     * Each public method asserts that the proxy is not destroyed before it forwards the call; the
     * check runs only when assertions are enabled.
     */
    private static final class CppProxy extends IPlatformThreadFactory {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }
        public void createThread(String threadName, ThreadFunc threadFunc) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_createThread(this.nativeRef, threadName, threadFunc);
        }
        private native void native_createThread(long _nativeRef, String threadName, ThreadFunc threadFunc);
        /**
         * getAndSet makes the release happen once: whichever of destroy or finalize comes first,
         * on any thread, calls nativeDestroy, and later calls do nothing.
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
        public boolean isMainThread() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isMainThread(this.nativeRef);
        }
        private native boolean native_isMainThread(long _nativeRef);
        public void postToUIThread(ThreadFunc task) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_postToUIThread(this.nativeRef, task);
        }
        private native void native_postToUIThread(long _nativeRef, ThreadFunc task);
    }
}
