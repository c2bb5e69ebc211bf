package com.telmeno.helpers;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.wifi.WifiManager;

import com.telmeno.naosdk.api.IConnectivityHelper;

/**
 * Radio switches and permission checks of the sensors, and the connectivity helper given to the NAO service.
 */
public class ServiceFactory {

    public static boolean enableWifi(ContextWrapper context) {
        return setWifiEnabled(context, true);
    }

    public static boolean disableWifi(ContextWrapper context) {
        return setWifiEnabled(context, false);
    }

    private static boolean setWifiEnabled(ContextWrapper context, boolean enabled) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }
        try {
            return wifiManager.setWifiEnabled(enabled);
        } catch (SecurityException e) {
            Log.alwaysWarn(ServiceFactory.class.getName(), "Cannot switch wifi : " + e);
            return false;
        }
    }

    public static boolean checkBluetoothPermission(ContextWrapper context) {
        return PermissionHelper.hasPermission(context, Manifest.permission.BLUETOOTH)
                && PermissionHelper.hasPermission(context, Manifest.permission.BLUETOOTH_ADMIN);
    }

    public static boolean checkLocationPermission(ContextWrapper context) {
        return PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public class Wrapper extends IConnectivityHelper {
        public Wrapper(ContextWrapper context) {
        }
    }
}
