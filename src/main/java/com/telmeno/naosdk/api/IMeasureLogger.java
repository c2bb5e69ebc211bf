package com.telmeno.naosdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IMeasureLogger {
    public abstract void onNewUserLoc(LocationFix fix, int locType);

    public abstract void setMemsRecording(boolean memsRecording);

    public abstract void startLoggingMeasurements(String identifier, boolean append);

    public abstract void stopLoggingMeasurements();

    private static final class CppProxy extends IMeasureLogger {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }
        public void onNewUserLoc(LocationFix fix, int locType) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_onNewUserLoc(this.nativeRef, fix, locType);
        }
        private native void native_onNewUserLoc(long _nativeRef, LocationFix fix, int locType);
        public void setMemsRecording(boolean memsRecording) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setMemsRecording(this.nativeRef, memsRecording);
        }
        private native void native_setMemsRecording(long _nativeRef, boolean memsRecording);
        public void startLoggingMeasurements(String identifier, boolean append) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_startLoggingMeasurements(this.nativeRef, identifier, append);
        }
        private native void native_startLoggingMeasurements(long _nativeRef, String identifier, boolean append);
        public void stopLoggingMeasurements() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stopLoggingMeasurements(this.nativeRef);
        }
        private native void native_stopLoggingMeasurements(long _nativeRef);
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
