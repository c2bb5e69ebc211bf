package com.daldalor.msal.provider;

import android.util.Log;

import com.daldalor.msal.AADResource;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import java.io.File;
import java.util.List;

public class MSALMultipleAuthProvider extends MSALAuthProvider {

    private IMultipleAccountPublicClientApplication application;

    @Override
    protected String getAccountMode() {
        return "MULTIPLE";
    }

    @Override
    protected void createApplication(ReactApplicationContext context, File configFile, final Promise promise) {
        PublicClientApplication.createMultipleAccountPublicClientApplication(context, configFile,
                new IPublicClientApplication.IMultipleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(IMultipleAccountPublicClientApplication app) {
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
        application.acquireToken(context.getCurrentActivity(), getScopes(AADResource.graph),
                credentialsCallback(AADResource.graph, promise));
    }

    @Override
    public void assureToken(String resource, String accountIdentifier, final Promise promise) {
        final AADResource aadResource = AADResource.valueOf(resource);
        application.getAccount(accountIdentifier, new IMultipleAccountPublicClientApplication.GetAccountCallback() {
            @Override
            public void onTaskCompleted(IAccount account) {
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
        application.getAccount(accountIdentifier, new IMultipleAccountPublicClientApplication.GetAccountCallback() {
            @Override
            public void onTaskCompleted(IAccount account) {
                application.removeAccount(account, new IMultipleAccountPublicClientApplication.RemoveAccountCallback() {
                    @Override
                    public void onRemoved() {
                        Log.i(TAG, "account removed");
                    }

                    @Override
                    public void onError(MsalException exception) {
                        Log.e(TAG, "account removal failed: " + exception.getMessage());
                    }
                });
            }

            @Override
            public void onError(MsalException exception) {
                Log.e(TAG, "account removal failed: " + exception.getMessage());
            }
        });
    }

    @Override
    public void allAccounts(final Promise promise) {
        application.getAccounts(new IMultipleAccountPublicClientApplication.LoadAccountsCallback() {
            @Override
            public void onTaskCompleted(List<IAccount> accounts) {
                promise.resolve(toJSArray(accounts));
            }

            @Override
            public void onError(MsalException exception) {
                reject(promise, exception);
            }
        });
    }
}
