// Stand-in for the MSAL client library (com.microsoft.identity.client), whose calls need Microsoft's sign-in
// service and a browser: only what com.daldalor.msal.provider calls. See PublicClientApplication.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

/** The outcome of a sign-in or a silent token request; onCancel when the user leaves the sign-in page. */
public interface AuthenticationCallback {

    void onSuccess(IAuthenticationResult authenticationResult);

    void onError(MsalException exception);

    void onCancel();
}
