package com.telmeno.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.telmeno.naosdk.managers.NaoServiceManager;

/**
 * Checks the components declared in the manifest, and whether the NAO service is bound and ready.
 */
public class ComponentChecker {

    private static final int READY_WAIT_STEP_MS = 50;
    private static final int READY_WAIT_STEPS = 200;

    public static boolean isServiceDeclared(Context context, String className) {
        try {
            context.getPackageManager().getServiceInfo(new ComponentName(context, className), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isComponentDeclared(Context context, String className) {
        if (isServiceDeclared(context, className)) {
            return true;
        }
        try {
            context.getPackageManager().getReceiverInfo(new ComponentName(context, className), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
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
}
