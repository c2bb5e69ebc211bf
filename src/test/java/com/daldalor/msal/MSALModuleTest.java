package com.daldalor.msal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.daldalor.host.ReactHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.microsoft.identity.client.PublicClientApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class MSALModuleTest {

    private ReactHost host;
    private MSALModule msal;

    @Before
    public void setUp() {
        host = new ReactHost();
        msal = host.module(new MSALPackage(), MSALModule.class);
        System.setProperty(PublicClientApplication.SIGN_IN_ACCOUNT, "adele@daldalor.example");
    }

    private ReactHost.HostPromise call(Consumer<Promise> method) {
        ReactHost.HostPromise promise = ReactHost.promise("test");
        method.accept(promise);
        host.idle();
        return promise;
    }

    private ReactHost.HostPromise configure(String accountMode, String redirectUri) {
        Map<String, Object> map = new HashMap<>();
        map.put("clientId", "6f1c2a9e-3b7d-4c1a-9e55-0d2b8f4a7c31");
        map.put("tenantId", "daldalor.onmicrosoft.com");
        map.put("scopes", Map.of("graph", Collections.singletonList("User.Read"), "server", Collections.singletonList("api://server/access")));
        if (accountMode != null)
            map.put("accountMode", accountMode);
        if (redirectUri != null)
            map.put("redirectUri", redirectUri);
        return call(promise -> msal.configure(Arguments.makeNativeMap(map), promise));
    }

    private ReadableMap login() {
        return (ReadableMap) call(msal::login).value;
    }

    private ReadableMap token(String resource, ReadableMap credentials) {
        return (ReadableMap) call(promise -> msal.assureToken(resource, credentials, promise)).value;
    }

    private ReadableArray accounts() {
        return (ReadableArray) call(msal::allAccounts).value;
    }

    @Test
    public void configureNeedsAccountMode() {
        assertEquals("accountMode is required", configure(null, null).message);
    }

    @Test
    public void configureChecksBrokerRedirectUriAgainstSigningCertificate() throws Exception {
        byte[] certificate = "release certificate".getBytes(StandardCharsets.UTF_8);
        host.sign(certificate);
        String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate));
        assertEquals("require next url to use broker : msauth://com.daldalor/" + hash,
                configure("MULTIPLE", "msauth://com.daldalor/wrong").message);
        assertEquals(true, configure("MULTIPLE", "msauth://com.daldalor/" + URLEncoder.encode(hash, "utf-8")).value);
    }

    @Test
    public void callsNeedConfigureFirst() {
        assertEquals("configure needed first", call(msal::login).message);
        assertEquals("configure needed first", call(promise -> msal.assureToken("graph", ReactHost.map("accountIdentifier", "a"), promise)).message);
        assertEquals("configure needed first", call(msal::allAccounts).message);
    }

    @Test
    public void loginResolvesGraphCredentials() {
        configure("MULTIPLE", null);
        ReadableMap credentials = login();
        assertEquals("graph", credentials.getString("resource"));
        assertEquals("User.Read", credentials.getArray("scopes").getString(0));
        assertEquals(3, credentials.getString("accessToken").split("\\.").length);
    }

    @Test
    public void assureTokenForGraphAndServer() {
        configure("MULTIPLE", null);
        ReadableMap credentials = login();
        ReadableMap graph = token("graph", credentials);
        ReadableMap server = token("server", credentials);
        assertEquals(credentials.getString("accessToken"), graph.getString("accessToken"));
        assertEquals("server", server.getString("resource"));
        assertEquals("api://server/access", server.getArray("scopes").getString(0));
        assertNotEquals(graph.getString("accessToken"), server.getString("accessToken"));
    }

    @Test
    public void allAccountsThenLogout() {
        configure("MULTIPLE", null);
        ReadableMap credentials = login();
        assertEquals(credentials.getString("accountIdentifier"), accounts().getMap(0).getString("accountIdentifier"));
        msal.logout(credentials);
        host.idle();
        assertEquals(0, accounts().size());
        assertEquals("no_account_found", call(promise -> msal.assureToken("graph", credentials, promise)).code);
    }

    @Test
    public void singleModeKeepsOneAccountMultipleModeAddsThem() {
        configure("SINGLE", null);
        login();
        System.setProperty(PublicClientApplication.SIGN_IN_ACCOUNT, "bob@daldalor.example");
        assertEquals("an account is already signed in", call(msal::login).message);
        assertEquals(1, accounts().size());

        configure("MULTIPLE", null);
        login();
        System.setProperty(PublicClientApplication.SIGN_IN_ACCOUNT, "adele@daldalor.example");
        login();
        assertEquals(2, accounts().size());
    }

    @Test
    public void singleModeGivesTokensToTheSignedInAccountOnly() {
        configure("SINGLE", null);
        ReadableMap credentials = login();
        assertEquals("no_account_found", call(promise -> msal.assureToken("server", ReactHost.map("accountIdentifier", "someone.else"), promise)).code);
        msal.logout(credentials);
        host.idle();
        assertEquals(0, accounts().size());
    }
}
