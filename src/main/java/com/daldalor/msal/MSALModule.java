package com.daldalor.msal;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.daldalor.msal.provider.MSALAuthProvider;
import com.daldalor.msal.provider.MSALMultipleAuthProvider;
import com.daldalor.msal.provider.MSALSingleAuthProvider;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MSALModule extends ReactContextBaseJavaModule {

    private static final String ERROR_CONFIG = "config_error";
    private static final String TAG = "MSALModule";
    private MSALAuthProvider provider;

    @Override
    public String getName() {
        return MSALModule.class.getSimpleName();
    }

    public MSALModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
    }

    @ReactMethod
    public void configure(ReadableMap map, Promise promise) {

        // a broker redirect uri must match the one built from the app signature
        if (map.hasKey("redirectUri")) {
            String redirectUri = map.getString("redirectUri");
            String packageName = getReactApplicationContext().getPackageName();
            //only check if the url is suitable for broker
            if (redirectUri.startsWith("msauth://")) {
                String redirectFinal = "";
                String suggested = "";
                try {
                    PackageInfo info = getReactApplicationContext()
                            .getPackageManager()
                            .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                    for (Signature signature : info.signatures) {
                        MessageDigest md = MessageDigest.getInstance("SHA");
                        md.update(signature.toByteArray());
                        byte[] digest = md.digest();
                        String fp = new String(Base64.encode(digest, Base64.DEFAULT));
                        fp = fp.replace("\n","");
                        redirectFinal = "msauth://" + packageName +"/"+URLEncoder.encode(fp, "utf-8");
                        suggested = "msauth://" + packageName +"/"+fp;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("name not found", e.toString());
                } catch (NoSuchAlgorithmException e) {
                    Log.e("no such an algorithm", e.toString());
                } catch (Exception e) {
                    Log.e("exception", e.toString());
                }
                if (!redirectFinal.equals(redirectUri)) {
                    promise.reject(ERROR_CONFIG,"require next url to use broker : "+suggested);
                    return;
                }
            }
        }


        if (!map.hasKey("accountMode"))
            promise.reject(ERROR_CONFIG, "accountMode is required");
        else {
            if (map.getString("accountMode").equals("SINGLE"))
                provider = new MSALSingleAuthProvider();
            else
                provider = new MSALMultipleAuthProvider();
            provider.configure(getReactApplicationContext(), map, promise);
        }

    }

    @ReactMethod
    public void login(Promise promise) {
        if (provider == null) {
            promise.reject(ERROR_CONFIG, "configure needed first");
            return;
        }
        provider.login(getReactApplicationContext(), promise);
    }

    @ReactMethod
    public void assureToken(String resourceStr, ReadableMap credentials, Promise promise) {
        if (provider == null) {
            promise.reject(ERROR_CONFIG, "configure needed first");
            return;
        }
        if (!credentials.hasKey("accountIdentifier")) {
            promise.reject(ERROR_CONFIG, "Invalid credentials");
            return;
        }
        provider.assureToken(resourceStr, credentials.getString("accountIdentifier"), promise);
    }

    @ReactMethod
    public void logout(ReadableMap credentials) {
        if (provider == null) {
            Log.e(TAG, "trying to logout without config, cancelling");
            return;
        }
        if (credentials == null || !credentials.hasKey("accountIdentifier")) {
            Log.e(TAG, "trying to logout without accountIdentifier, cancelling");
            return;
        }
        provider.logout(credentials.getString("accountIdentifier"));
    }

    @ReactMethod
    public void allAccounts(Promise promise) {
        if (provider == null) {
            promise.reject(ERROR_CONFIG, "configure needed first");
            return;
        }
        provider.allAccounts(promise);
    }

}
