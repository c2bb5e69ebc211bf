// Stand-in for the MSAL client library (com.microsoft.identity.client), whose calls need Microsoft's sign-in
// service and a browser: only what com.daldalor.msal.provider calls. See PublicClientApplication.
package com.microsoft.identity.client;

/** A signed-in account. */
public interface IAccount {

    /** The account's identifier: its object id and its tenant id, as "oid.tid". */
    String getId();

    String getUsername();
}
