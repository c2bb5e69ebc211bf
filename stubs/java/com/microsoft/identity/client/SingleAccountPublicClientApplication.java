// Stand-in for the MSAL client library (com.microsoft.identity.client), whose calls need Microsoft's sign-in
// service and a browser: only what com.daldalor.msal.provider calls. See PublicClientApplication.
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

import java.io.File;

public class SingleAccountPublicClientApplication extends PublicClientApplication implements ISingleAccountPublicClientApplication {

    SingleAccountPublicClientApplication(File configFile) throws MsalException {
        super(configFile, "SINGLE");
    }

    @Override
    public void signIn(Activity activity, String[] scopes, AuthenticationCallback callback) {
        post(() -> {
            if (!accounts.isEmpty())
                callback.onError(new MsalException("invalid_parameter", "an account is already signed in"));
            else
                signInPage(scopes, callback);
        });
    }

    @Override
    public void getCurrentAccountAsync(CurrentAccountCallback callback) {
        post(() -> callback.onAccountLoaded(accounts.isEmpty() ? null : accounts.get(0)));
    }

    @Override
    public void signOut(SignOutCallback callback) {
        post(() -> {
            if (accounts.isEmpty()) {
                callback.onError(new MsalException("no_current_account", "no account is signed in"));
                return;
            }
            remove(accounts.get(0));
            callback.onSignOut();
        });
    }
}
