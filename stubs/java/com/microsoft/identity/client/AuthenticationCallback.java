// Stand-in for the MSAL client library (com.microsoft.identity.client), whose calls need Microsoft's sign-in
// service and a browser: only what com.daldalor.msal.provider calls. See PublicClientApplication.
package com.microsoft.identity.client;

/** The outcome of an interactive sign-in; onCancel when the user leaves the sign-in page. */
public interface AuthenticationCallback extends SilentAuthenticationCallback {

    void onCancel();
}
