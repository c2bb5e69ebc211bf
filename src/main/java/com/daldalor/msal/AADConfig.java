package com.daldalor.msal;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AADConfig {

    private String clientId;
    private String tenantId;
    private String redirectUri;
    private String mode;

    public AADConfig(String clientId, String tenant, String redirect, String mode) {
        this.clientId = clientId;
        this.tenantId = tenant;
        this.redirectUri = redirect;
        this.mode = mode;
    }

    public JSONObject toJSON() {
        JSONObject ret = new JSONObject();
        try {

            // create the authority array
            JSONObject audience = new JSONObject();
            audience.put("type", "AzureADandPersonalMicrosoftAccount");
            audience.put("tenant_id", this.tenantId);

            JSONObject authority = new JSONObject();
            authority.put("type", "AAD");
            authority.put("audience", audience);

            JSONArray authorities = new JSONArray();
            authorities.put(authority);

            // create the json
            ret.put("client_id", this.clientId);
            ret.put("authorization_user_agent", "DEFAULT");
            ret.put("redirect_uri", this.redirectUri);
            ret.put("account_mode", this.mode);
            ret.put("broker_redirect_uri_registered", true);
            ret.put("authorities", authorities);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }

    public File toJSONFile(Context context) {
        File file = new File(context.getCacheDir(),"config.json");
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file))) {
            bufferedWriter.write(this.toString());
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }
}
