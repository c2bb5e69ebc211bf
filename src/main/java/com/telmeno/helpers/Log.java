package com.telmeno.helpers;

/**
 * Logging of the SDK: warnings and errors are always logged, restricted messages only at debug level.
 */
public class Log {

    public static void alwaysWarn(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void alwaysError(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void restricted(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void writeToLog(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
