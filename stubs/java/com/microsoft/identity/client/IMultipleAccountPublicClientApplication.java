// Stand-in for the MSAL client library (com.microsoft.identity.client), whose calls need Microsoft's sign-in
// service and a browser: only what com.daldalor.msal.provider calls. See PublicClientApplication.
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

import java.util.List;

/** An application with any number of signed-in accounts. */
public interface IMultipleAccountPublicClientApplication extends IPublicClientApplication {

    /** Shows the sign-in page; the account signed in there is added to the application's accounts. */
    void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback);

    void getAccounts(LoadAccountsCallback callback);

    /** The signed-in account with this identifier, or null. */
    void getAccount(String identifier, GetAccountCallback callback);

    void removeAccount(IAccount account, RemoveAccountCallback callback);

    interface LoadAccountsCallback {
        void onTaskCompleted(List<IAccount> accounts);

        void onError(MsalException exception);
    }

    interface GetAccountCallback {
        void onTaskCompleted(IAccount account);

        void onError(MsalException exception);
    }

    interface RemoveAccountCallback {
        void onRemoved();

        void onError(MsalException exception);
    }
}
