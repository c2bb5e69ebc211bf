package com.telmeno.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.managers.NaoServiceManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Checks the components declared in the manifest, and whether the NAO service is bound and ready.
 */
public class ComponentChecker {

    private static final int READY_WAIT_STEP_MS = 50;
    private static final int READY_WAIT_STEPS = 200;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static boolean isServiceDeclared(Context context, String className) {
        try {
            context.getPackageManager().getServiceInfo(new ComponentName(context, className), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isComponentDeclared(Context context, String className) {
        return isServiceDeclared(context, className);
    }

    /**
     * Waits (up to 10 s) until the NAO service is bound and its context created. Must not be called on the main
     * thread, which delivers the binding.
     */
    public static boolean isReady() {
        for (int step = 0; step < READY_WAIT_STEPS; step++) {
            NaoServiceManager service = NaoServiceManager.getService();
            if (service != null && service.getNaoContext() != null) {
                return true;
            }
            try {
                Thread.sleep(READY_WAIT_STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Runs the call off the main thread once the NAO service is ready; tells the sync listener on the main thread if
     * it never gets ready or the call fails.
     */
    public static void whenReady(final Runnable call, final NAOSyncListener naoSyncListener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String error = "Can't instantiate NaoContext";
                if (isReady()) {
                    try {
                        call.run();
                        return;
                    } catch (Throwable throwable) {
                        error = throwable.toString();
                    }
                }
                final String message = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        naoSyncListener.onSynchronizationFailure(NAOERRORCODE.GENERIC_ERROR, message);
                    }
                });
            }
        });
    }
}
