// Stand-in for the MSAL client library (com.microsoft.identity.client), whose calls need Microsoft's sign-in
// service and a browser: only what com.daldalor.msal.provider calls. It reads the application's configuration
// file (client_id, account_mode, authorities[0].audience.tenant_id), signs in without a network the account
// that the system property "msal.signin.account" names (what the sign-in page would ask for; unset: the user
// leaves the page), issues access tokens itself (JWT-shaped, HMAC-signed, one hour long), keeps its signed-in
// accounts and their tokens for silent calls, and answers on the main looper as MSAL does.
package com.microsoft.identity.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class PublicClientApplication implements IPublicClientApplication {

    /** The setting naming the account that the sign-in page signs in. */
    public static final String SIGN_IN_ACCOUNT = "msal.signin.account";
    private static final long TOKEN_LIFETIME_MS = 3600 * 1000L;
    private static final long EXPIRY_MARGIN_MS = 5 * 60 * 1000L;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String clientId;
    private final String tenantId;
    private final byte[] signingKey = new byte[32];
    protected final List<IAccount> accounts = new ArrayList<>();
    private final Map<String, IAuthenticationResult> tokens = new HashMap<>();

    PublicClientApplication(File configFile, String accountMode) throws MsalException {
        try {
            JSONObject config = new JSONObject(new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8));
            clientId = config.getString("client_id");
            if (!accountMode.equals(config.optString("account_mode")))
                throw new MsalException("invalid_configuration", "account_mode must be " + accountMode);
            tenantId = config.getJSONArray("authorities").getJSONObject(0).getJSONObject("audience").optString("tenant_id", "common");
        } catch (IOException | JSONException e) {
            throw new MsalException("invalid_configuration", "cannot read " + configFile + ": " + e.getMessage());
        }
        new SecureRandom().nextBytes(signingKey);
    }

    public static void createSingleAccountPublicClientApplication(Context context, File configFile,
                                                                  ISingleAccountApplicationCreatedListener listener) {
        post(() -> {
            try {
                listener.onCreated(new SingleAccountPublicClientApplication(configFile));
            } catch (MsalException e) {
                listener.onError(e);
            }
        });
    }

    public static void createMultipleAccountPublicClientApplication(Context context, File configFile,
                                                                    IMultipleAccountApplicationCreatedListener listener) {
        post(() -> {
            try {
                listener.onCreated(new MultipleAccountPublicClientApplication(configFile));
            } catch (MsalException e) {
                listener.onError(e);
            }
        });
    }

    @Override
    public void acquireTokenSilentAsync(String[] scopes, IAccount account, AuthenticationCallback callback) {
        post(() -> {
            if (account == null || !accounts.contains(account)) {
                callback.onError(new MsalException("no_account_found", "no signed-in account in the cache: a sign-in is required"));
                return;
            }
            IAuthenticationResult cached = tokens.get(key(account, scopes));
            if (cached != null && cached.getExpiresOn().getTime() - EXPIRY_MARGIN_MS > System.currentTimeMillis())
                callback.onSuccess(cached);
            else
                callback.onSuccess(issue(account, scopes));
        });
    }

    /** The sign-in page: signs in the account the page is given, or is left (cancelled) when none is. */
    void signInPage(String[] scopes, AuthenticationCallback callback) {
        String username = System.getProperty(SIGN_IN_ACCOUNT, "");
        if (username.isEmpty()) {
            callback.onCancel();
            return;
        }
        String id = UUID.nameUUIDFromBytes(username.toLowerCase().getBytes(StandardCharsets.UTF_8)) + "." + tenantId;
        IAccount account = account(id);
        if (account == null) {
            account = new Account(id, username);
            accounts.add(account);
        }
        callback.onSuccess(issue(account, scopes));
    }

    IAccount account(String id) {
        for (IAccount account : accounts)
            if (account.getId().equals(id))
                return account;
        return null;
    }

    void remove(IAccount account) {
        accounts.remove(account);
        tokens.keySet().removeIf(key -> key.startsWith(account.getId() + " "));
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    private static String key(IAccount account, String[] scopes) {
        return account.getId() + " " + String.join(" ", scopes);
    }

    private IAuthenticationResult issue(IAccount account, String[] scopes) {
        long now = System.currentTimeMillis();
        Date expiresOn = new Date(now + TOKEN_LIFETIME_MS);
        try {
            JSONObject claims = new JSONObject()
                    .put("aud", clientId)
                    .put("tid", tenantId)
                    .put("oid", account.getId().substring(0, account.getId().indexOf('.')))
                    .put("preferred_username", account.getUsername())
                    .put("scp", String.join(" ", scopes))
                    .put("jti", UUID.randomUUID().toString())
                    .put("iat", now / 1000)
                    .put("exp", expiresOn.getTime() / 1000);
            String unsigned = base64("{\"typ\":\"JWT\",\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8))
                    + "." + base64(claims.toString().getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            String token = unsigned + "." + base64(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
            IAuthenticationResult result = new Result(token, expiresOn, scopes.clone(), account);
            tokens.put(key(account, scopes), result);
            return result;
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static final class Account implements IAccount {
        private final String id;
        private final String username;

        Account(String id, String username) {
            this.id = id;
            this.username = username;
        }

        @Override public String getId() { return id; }
        @Override public String getUsername() { return username; }
    }

    private static final class Result implements IAuthenticationResult {
        private final String accessToken;
        private final Date expiresOn;
        private final String[] scope;
        private final IAccount account;

        Result(String accessToken, Date expiresOn, String[] scope, IAccount account) {
            this.accessToken = accessToken;
            this.expiresOn = expiresOn;
            this.scope = scope;
            this.account = account;
        }

        @Override public String getAccessToken() { return accessToken; }
        @Override public Date getExpiresOn() { return expiresOn; }
        @Override public String[] getScope() { return scope; }
        @Override public IAccount getAccount() { return account; }
    }
}
