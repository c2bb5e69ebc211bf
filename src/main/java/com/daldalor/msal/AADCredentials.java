package com.daldalor.msal;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.Date;

public class AADCredentials {

    private String accessToken;
    private Date expireOn;
    private String resource;
    private String accountIdentifier;
    private String[] scopes;

    public AADCredentials(String accountIdentifier, String accessToken, Date expireOn, String[] scopes, AADResource resource) {
        this.accountIdentifier = accountIdentifier;
        this.accessToken = accessToken;
        this.expireOn = expireOn;
        this.scopes = scopes;
        this.resource = resource.name();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Date getExpireOn() {
        return expireOn;
    }

    public void setExpireOn(Date expireOn) {
        this.expireOn = expireOn;
    }

    public String[] getScopes() {
        return scopes;
    }

    public void setScopes(String[] scopes) {
        this.scopes = scopes;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getAccountIdentifier() {
        return accountIdentifier;
    }

    public void setAccountIdentifier(String accountIdentifier) {
        this.accountIdentifier = accountIdentifier;
    }

    public WritableMap toJSObject() {
        WritableMap json = new WritableNativeMap();
        json.putString("accessToken", accessToken);
        json.putString("expireOn", expireOn.toString());
        json.putString("resource", resource);
        json.putString("accountIdentifier", accountIdentifier);
        WritableArray scopesArray = new WritableNativeArray();
        for (String scope : scopes)
            scopesArray.pushString(scope);
        json.putArray("scopes", scopesArray);
        return json;
    }
}
