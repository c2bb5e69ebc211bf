/*
 * Parses a bundle's JSON descriptor into public fields and decides, through isValid, whether the
 * bundle can be loaded. The bundle must target the move SDK, and its minimum SDK must not exceed
 * the running library version. Its data version must also reach the map view's minimum, and its
 * expiry date, if it has one, must not have passed. Each failed check except the SDK type logs
 * why.
 */
package com.renlevex.visiomoveessential.model;

import android.util.Log;

import com.renlevex.libVisioMove.VgILicenseManager;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.utils.VMEVersionUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VMEBundleDescriptor {
    private static final String TAG = "VisioMoveEssential";
    public String mID = "", mName = "";
    public long mTimestamp = -1;
    public int mSecretCode = 0;
    public String mExpiryDate = "";
    public String mSDKType = "", mSDKVersion = "", mSDKMinVersion = "";
    public String mZipFile = "";

    /**
     * The required keys are read with getString in this order. The first missing one throws, the
     * exception is swallowed, and that field and every field after it keep their defaults. So a
     * descriptor without sdk_type leaves the versions and zip file empty and fails isValid. A null
     * info keeps every default.
     */
    public VMEBundleDescriptor(JSONObject info) {
        if (info != null) {
            try {
                mName = info.getString("name");
                // Be sure string does not contain slash, could be used as
                // path
                mID = mName.replace("/", ".");
                mSDKType = info.getString("sdk_type");
                mSDKVersion = info.getString("sdk_version");
                mSDKMinVersion = info.getString("sdk_min_version");
                mTimestamp = info.optLong("timestamp", -1);
                mExpiryDate = info.optString("expiry_date");
                mSecretCode = info.optInt("secret_code", 0);
                mZipFile = info.getString("zip_file");
            } catch (JSONException exc) {
            }
        }
    }

    private boolean bundleExpiryDataValid() {
        boolean valid = false;
        try {
            Date now = new Date();
            // An empty date means no expiry. A set date parses to the start of that day, so the
            // bundle counts as expired from the start of its expiry day. A date that does not
            // match yyyy/MM/dd throws and leaves valid false.
            if (mExpiryDate.isEmpty() || !(new SimpleDateFormat("yyyy/MM/dd").parse(mExpiryDate)).before(now)) {
                valid = true;
            } else {
                Log.i(TAG, "Map name " + mName + " has expired.  Expiry_date: " + mExpiryDate + " now: " + now);
            }
        } catch (ParseException e) {
        }
        return valid;
    }

    private boolean bundleMinVersionSupported() {
        // An empty minimum version fails. Any comparison result other than 1 passes, and the log
        // text treats 1 as the bundle needing a newer SDK.
        boolean valid = false;
        // if the bundle SDK requires a newer version of SDK than ours
        if (!mSDKMinVersion.isEmpty() &&
                1 != VMEVersionUtils.compareVersions(mSDKMinVersion, VgILicenseManager.staticGetVersion())) {
            valid = true;
        } else {
            Log.i(TAG, "Map name " + mName + " uses requires a minimum SDK of " + mSDKMinVersion +
                    ", which is greater than ours: " + VgILicenseManager.staticGetVersion() + ", update SDK");
        }
        return valid;
    }

    private boolean bundleSDKTypeSupported() {
        // Only bundles for the move SDK are supported
        return mSDKType.equals("move");
    }

    private boolean bundleVersionSupported() {
        boolean valid = false;
        // if the bundle SDK is older than the minimum we support
        if (!mSDKVersion.isEmpty() &&
                -1 != VMEVersionUtils.compareVersions(mSDKVersion, VMEMapView.getMinDataSDKVersion())) {
            valid = true;
        } else {
            Log.i(TAG, "Map name " + mName + " targets an SDK of " + mSDKVersion +
                    ", which is smaller than the minimum we can handle: " + VMEMapView.getMinDataSDKVersion() + ", update Bundle.");
        }
        return valid;
    }

    public boolean isValid() {
        // The checks short-circuit in this order, so later checks, and their log lines, run only
        // once the earlier ones pass.
        return bundleSDKTypeSupported() &&
               bundleMinVersionSupported() &&
               bundleVersionSupported() &&
               bundleExpiryDataValid();
    }
}
