package com.telmeno.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import com.telmeno.naosdk.api.DeviceInfo;

/**
 * Permission checks; its instance is the device information given to the NAO service.
 */
public class PermissionHelper extends DeviceInfo {
    private static PermissionHelper instance;

    private PermissionHelper() {
    }

    public static synchronized PermissionHelper getInstance(ContextWrapper context) {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
