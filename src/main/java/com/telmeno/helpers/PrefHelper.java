package com.telmeno.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.telmeno.naosdk.api.IPrefHelper;

/**
 * The SDK's preferences: one store, read and written by the SDK (static methods) and by the NAO service (Wrapper).
 */
public class PrefHelper {
    private static final String PREFERENCE_FILE = "com.telmeno.naosdk.preferences";

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static String get(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public class Wrapper extends IPrefHelper {
        private final SharedPreferences preferences;

        public Wrapper(ContextWrapper context) {
            preferences = preferences(context);
        }

        @Override
        public double getPreferenceDouble(String key, double default_value) {
            return Double.longBitsToDouble(preferences.getLong(key, Double.doubleToLongBits(default_value)));
        }

        @Override
        public int getPreferenceInt(String key, int default_value) {
            return preferences.getInt(key, default_value);
        }

        @Override
        public boolean getPreferenceBool(String key, boolean default_value) {
            return preferences.getBoolean(key, default_value);
        }

        @Override
        public long getPreferenceLong(String key, long default_value) {
            return preferences.getLong(key, default_value);
        }

        @Override
        public String getPreferenceString(String key, String default_value) {
            return preferences.getString(key, default_value);
        }

        @Override
        public void setPreferenceDouble(String key, double value) {
            preferences.edit().putLong(key, Double.doubleToLongBits(value)).apply();
        }

        @Override
        public void setPreferenceInt(String key, int value) {
            preferences.edit().putInt(key, value).apply();
        }

        @Override
        public void setPreferenceBool(String key, boolean value) {
            preferences.edit().putBoolean(key, value).apply();
        }

        @Override
        public void setPreferenceLong(String key, long value) {
            preferences.edit().putLong(key, value).apply();
        }

        @Override
        public void setPreferenceString(String key, String value) {
            preferences.edit().putString(key, value).apply();
        }
    }
}
