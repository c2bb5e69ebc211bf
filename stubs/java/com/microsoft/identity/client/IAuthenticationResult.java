// Stand-in for the MSAL client library (com.microsoft.identity.client), whose calls need Microsoft's sign-in
// service and a browser: only what com.daldalor.msal.provider calls. See PublicClientApplication.
package com.microsoft.identity.client;

import java.util.Date;

/** An access token issued to an account for some scopes. */
public interface IAuthenticationResult {

    String getAccessToken();

    Date getExpiresOn();

    String[] getScope();

    IAccount getAccount();
}
