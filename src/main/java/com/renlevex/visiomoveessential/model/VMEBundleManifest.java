/*
 * Holds the paths of a bundle's config, venue layout, resources, app parameters and theme, plus
 * its secret code. It is built either by searching an unpacked bundle directory or by reading
 * values saved earlier in private shared preferences under a descriptor string.
 * saveToSharePreferences and retrieveSharePreferences use the same keys, so a manifest saved under
 * one descriptor is read back by passing that descriptor again.
 */
package com.renlevex.visiomoveessential.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlevex.visiomoveessential.utils.VMEFiles;

import java.io.File;

public class VMEBundleManifest {
    private static final String kConfigKey = "config";
    private static final String kLayoutKey = "layout";
    private static final String kLocalizedKey = "localized";
    private static final String kThemeKey = "theme";
    private static final String kParamsKey = "params";
    private static final String kSharedPreferenceFileName = "vgmb";
    public String mThemePath
            , mResourcePath
            , mVenueLayoutPath
            , mConfigPath
            , mAppParamsPath;
    public int mSecret = 0;

    public VMEBundleManifest(String configFilePath, int bundleSecret, String venueLayoutPath, String resourcePath, String appParamsPath, String themeParamsPath) {
        mConfigPath = configFilePath;
        mSecret = bundleSecret;
        mVenueLayoutPath = venueLayoutPath;
        mResourcePath = resourcePath;
        mAppParamsPath = appParamsPath;
        mThemePath = themeParamsPath;
    }

    /**
     * Each entry missing from the bundle directory becomes an empty string rather than null. A
     * manifest built here therefore always passes the null check in saveToSharePreferences.
     */
    public static VMEBundleManifest createFromBundlePath(String bundlePath, int secret) {
        String configPath, resourcePath, venueLayoutPath, appParamsPath, themePath;

        File BundleContentDir = new File(bundlePath);

        File configFile = VMEFiles.findFile(BundleContentDir, "vg_config.xml");
        configPath = configFile != null ? configFile.getAbsolutePath() : "";

        File layoutFile = VMEFiles.findFile(BundleContentDir, "vg_venue_layout.json");
        venueLayoutPath = layoutFile != null ? layoutFile.getAbsolutePath() : "";

        File resourceDir = VMEFiles.findDirectory(BundleContentDir, "resources");
        resourcePath = resourceDir != null ? resourceDir.getAbsolutePath() : "";

        File paramsFile = VMEFiles.findFile(BundleContentDir, "vg_app_params.json");
        appParamsPath = paramsFile != null ? paramsFile.getAbsolutePath() : "";

        File themeFile = VMEFiles.findFile(BundleContentDir, "vg_app_theme.json");
        themePath = themeFile != null ? themeFile.getAbsolutePath() : "";

        return new VMEBundleManifest(configPath, secret, venueLayoutPath, resourcePath, appParamsPath, themePath);
    }

    public static VMEBundleManifest retrieveSharePreferences(Context context, String descriptor) {
        String configFilePath;
        int bundleSecret;
        String venueLayoutPath;
        String resourcePath;
        String appParamPath;
        String themePath;

        // The secret is stored under the bare descriptor. Each path is stored under the descriptor
        // with a suffix appended and no separator, so descriptor "venue" gives "venueconfig" and
        // "venuelayout". The resource path uses the localized suffix. Absent keys yield empty
        // paths and a secret of 0.
        SharedPreferences sharedPref = context.getSharedPreferences(kSharedPreferenceFileName, Context.MODE_PRIVATE);
        bundleSecret = sharedPref.getInt(descriptor, 0);
        configFilePath = sharedPref.getString(descriptor + kConfigKey, "");
        venueLayoutPath = sharedPref.getString(descriptor + kLayoutKey, "");
        resourcePath = sharedPref.getString(descriptor + kLocalizedKey, "");
        appParamPath = sharedPref.getString(descriptor + kParamsKey, "");
        themePath = sharedPref.getString(descriptor + kThemeKey, "");
        return new VMEBundleManifest(configFilePath, bundleSecret, venueLayoutPath, resourcePath, appParamPath, themePath);
    }

    public boolean saveToSharePreferences(Context context, String descriptor) {
        boolean result = true;
        // Only the config and layout paths are checked; the other paths are written as they are.
        if (mConfigPath == null || mVenueLayoutPath == null) {
            result = false;
        } else {
            SharedPreferences sharedPref = context.getSharedPreferences(kSharedPreferenceFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(descriptor, mSecret);
            editor.putString(descriptor + kConfigKey, mConfigPath);
            editor.putString(descriptor + kLayoutKey, mVenueLayoutPath);
            editor.putString(descriptor + kLocalizedKey, mResourcePath);
            editor.putString(descriptor + kParamsKey, mAppParamsPath);
            editor.putString(descriptor + kThemeKey, mThemePath);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background. A true result therefore means the values were queued, not that the disk
            // write succeeded.
            editor.apply();
        }
        return result;
    }
}
