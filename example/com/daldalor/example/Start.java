// The start: does React Native's part (com.daldalor.host.ReactHost: the context, the JS side's events and promises,
// the main looper) and calls each package's @ReactMethods as the JS side would, printing what comes back.
// Run it from the repository root:  mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
// Input (system properties, -D on that command line):
//   msal.accountMode    SINGLE or MULTIPLE (default MULTIPLE; empty: left out)
//   msal.redirectUri    default: the broker redirect URI of the certificate below (empty: left out)
//   msal.signin.account the account the sign-in page signs in (default adele@daldalor.example; empty: the user cancels)
package com.daldalor.example;

import com.daldalor.host.ReactHost;
import com.daldalor.msal.MSALModule;
import com.daldalor.msal.MSALPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The app's signing certificate, as Android reports it. */
    static final byte[] CERTIFICATE = "Daldalor release certificate".getBytes(StandardCharsets.UTF_8);

    @Test
    public void msal() {
        ReactHost host = new ReactHost();
        host.sign(CERTIFICATE);
        System.setProperty("msal.signin.account", System.getProperty("msal.signin.account", "adele@daldalor.example"));
        MSALModule msal = host.module(new MSALPackage(), MSALModule.class);

        Map<String, Object> config = new LinkedHashMap<>();
        config.put("clientId", "6f1c2a9e-3b7d-4c1a-9e55-0d2b8f4a7c31");
        config.put("tenantId", "daldalor.onmicrosoft.com");
        put(config, "redirectUri", System.getProperty("msal.redirectUri", "msauth://com.daldalor/pmCLxBGVZ7C9L9XKkueQMmJcZRM%3D"));
        put(config, "accountMode", System.getProperty("msal.accountMode", "MULTIPLE"));
        config.put("scopes", Map.of("graph", Collections.singletonList("User.Read"),
                "server", Collections.singletonList("api://daldalor-server/access_as_user")));
        msal.configure(Arguments.makeNativeMap(config), ReactHost.promise("MSALModule.configure"));
        host.idle();

        ReactHost.HostPromise login = ReactHost.promise("MSALModule.login");
        msal.login(login);
        host.idle();
        ReadableMap credentials = login.value instanceof ReadableMap ? (ReadableMap) login.value : ReactHost.map();

        msal.assureToken("graph", credentials, ReactHost.promise("MSALModule.assureToken graph"));
        host.idle();
        msal.assureToken("server", credentials, ReactHost.promise("MSALModule.assureToken server"));
        host.idle();
        msal.allAccounts(ReactHost.promise("MSALModule.allAccounts"));
        host.idle();
        System.out.println("MSALModule.logout " + ReactHost.json(credentials));
        msal.logout(credentials);
        host.idle();
        msal.allAccounts(ReactHost.promise("MSALModule.allAccounts"));
        host.idle();
    }

    private static void put(Map<String, Object> map, String key, String value) {
        if (!value.isEmpty())
            map.put(key, value);
    }

}
