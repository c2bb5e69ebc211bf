package com.daldalor.msal.provider;

import com.daldalor.msal.AADConfig;
import com.daldalor.msal.AADCredentials;
import com.daldalor.msal.AADResource;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.exception.MsalException;

import java.io.File;
import java.util.List;

public abstract class MSALAuthProvider {

    protected static final String TAG = "MSALAuthProvider";
    private static final String ERROR_CANCEL = "login_cancelled";
    private ReadableMap scopes;

    // map: clientId, tenantId, redirectUri, accountMode, scopes (the scopes asked for each AADResource)
    public void configure(ReactApplicationContext context, ReadableMap map, Promise promise) {
        scopes = map.getMap("scopes");
        AADConfig config = new AADConfig(map.getString("clientId"), map.getString("tenantId"),
                map.getString("redirectUri"), getAccountMode());
        createApplication(context, config.toJSONFile(context), promise);
    }

    protected abstract String getAccountMode();

    protected abstract void createApplication(ReactApplicationContext context, File configFile, Promise promise);

    public abstract void login(ReactApplicationContext context, Promise promise);

    public abstract void assureToken(String resource, String accountIdentifier, Promise promise);

    public abstract void logout(String accountIdentifier);

    public abstract void allAccounts(Promise promise);

    protected String[] getScopes(AADResource resource) {
        ReadableArray array = scopes.getArray(resource.name());
        String[] ret = new String[array.size()];
        for (int i = 0; i < ret.length; i++)
            ret[i] = array.getString(i);
        return ret;
    }

    // resolves the token as AADCredentials
    protected AuthenticationCallback credentialsCallback(final AADResource resource, final Promise promise) {
        return new AuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult result) {
                promise.resolve(new AADCredentials(result.getAccount().getId(), result.getAccessToken(),
                        result.getExpiresOn(), result.getScope(), resource).toJSObject());
            }

            @Override
            public void onError(MsalException exception) {
                reject(promise, exception);
            }

            @Override
            public void onCancel() {
                promise.reject(ERROR_CANCEL, "login cancelled by the user");
            }
        };
    }

    protected static void reject(Promise promise, MsalException exception) {
        promise.reject(exception.getErrorCode(), exception.getMessage());
    }

    protected static WritableArray toJSArray(List<IAccount> accounts) {
        WritableArray array = new WritableNativeArray();
        for (IAccount account : accounts) {
            WritableMap json = new WritableNativeMap();
            json.putString("accountIdentifier", account.getId());
            json.putString("username", account.getUsername());
            array.pushMap(json);
        }
        return array;
    }
}
