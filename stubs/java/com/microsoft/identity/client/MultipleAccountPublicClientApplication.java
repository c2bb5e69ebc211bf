// Stand-in for the MSAL client library (com.microsoft.identity.client), whose calls need Microsoft's sign-in
// service and a browser: only what com.daldalor.msal.provider calls. See PublicClientApplication.
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

import java.io.File;
import java.util.ArrayList;

public class MultipleAccountPublicClientApplication extends PublicClientApplication implements IMultipleAccountPublicClientApplication {

    MultipleAccountPublicClientApplication(File configFile) throws MsalException {
        super(configFile, "MULTIPLE");
    }

    @Override
    public void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback) {
        post(() -> signInPage(scopes, callback));
    }

    @Override
    public void getAccounts(LoadAccountsCallback callback) {
        post(() -> callback.onTaskCompleted(new ArrayList<>(accounts)));
    }

    @Override
    public void getAccount(String identifier, GetAccountCallback callback) {
        post(() -> callback.onTaskCompleted(account(identifier)));
    }

    @Override
    public void removeAccount(IAccount account, RemoveAccountCallback callback) {
        post(() -> {
            if (account == null || !accounts.contains(account)) {
                callback.onError(new MsalException("no_account_found", "the account is not signed in"));
                return;
            }
            remove(account);
            callback.onRemoved();
        });
    }
}
