package com.daldalor.msal.provider;

import android.util.Log;

import com.daldalor.msal.AADResource;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class MSALSingleAuthProvider extends MSALAuthProvider {

    private ISingleAccountPublicClientApplication application;

    @Override
    protected String getAccountMode() {
        return "SINGLE";
    }

    @Override
    protected void createApplication(ReactApplicationContext context, File configFile, final Promise promise) {
        PublicClientApplication.createSingleAccountPublicClientApplication(context, configFile,
                new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(ISingleAccountPublicClientApplication app) {
                        application = app;
                        promise.resolve(true);
                    }

                    @Override
                    public void onError(MsalException exception) {
                        reject(promise, exception);
                    }
                });
    }

    @Override
    public void login(ReactApplicationContext context, Promise promise) {
        application.signIn(context.getCurrentActivity(), getScopes(AADResource.graph),
                credentialsCallback(AADResource.graph, promise));
    }

    @Override
    public void assureToken(String resource, final String accountIdentifier, final Promise promise) {
        final AADResource aadResource = AADResource.valueOf(resource);
        application.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
            @Override
            public void onAccountLoaded(IAccount activeAccount) {
                // only the signed-in account gets a token silently
                IAccount account = activeAccount != null && activeAccount.getId().equals(accountIdentifier) ? activeAccount : null;
                application.acquireTokenSilentAsync(getScopes(aadResource), account, credentialsCallback(aadResource, promise));
            }

            @Override
            public void onError(MsalException exception) {
                reject(promise, exception);
            }
        });
    }

    @Override
    public void logout(String accountIdentifier) {
        // one account at most: the signed-in one signs out
        application.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
            @Override
            public void onSignOut() {
                Log.i(TAG, "signed out");
            }

            @Override
            public void onError(MsalException exception) {
                Log.e(TAG, "sign out failed: " + exception.getMessage());
            }
        });
    }

    @Override
    public void allAccounts(final Promise promise) {
        application.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
            @Override
            public void onAccountLoaded(IAccount activeAccount) {
                List<IAccount> accounts = activeAccount == null ? Collections.<IAccount>emptyList() : Collections.singletonList(activeAccount);
                promise.resolve(toJSArray(accounts));
            }

            @Override
            public void onError(MsalException exception) {
                reject(promise, exception);
            }
        });
    }
}
