package com.telmeno.helpers;

import android.content.ContextWrapper;

import com.telmeno.naosdk.api.IHttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

/**
 * HTTP access of the SDK to the NAO cloud: file downloads (conditional on a last-modified date) and uploads.
 */
public class HttpHelper {
    private OkHttpClient client;

    public HttpHelper(ContextWrapper context, boolean followRedirects) {
        this.client = new OkHttpClient.Builder().followRedirects(followRedirects).build();
    }

    /**
     * Sends the requests through the given proxy (with basic authentication when a user is given), or directly when
     * not enabled.
     */
    public void setHttpProxy(String host, int port, final String user, final String password, boolean enabled) {
        OkHttpClient.Builder builder = client.newBuilder();
        if (enabled && host != null) {
            builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port)));
            if (user != null) {
                builder.proxyAuthenticator(new Authenticator() {
                    @Override
                    public Request authenticate(Route route, Response response) {
                        return response.request().newBuilder()
                                .header("Proxy-Authorization", Credentials.basic(user, password == null ? "" : password))
                                .build();
                    }
                });
            }
        } else {
            builder.proxy(Proxy.NO_PROXY);
        }
        client = builder.build();
    }

    /**
     * Uploads a file (PUT) with the given headers, given as key, value, key, value...
     *
     * @return the response, or null if the request failed
     */
    public Response uploadFile(String filePath, String url, String[] headerKV) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .put(RequestBody.create(new File(filePath), MediaType.parse("application/octet-stream")));
        for (int i = 0; i + 1 < headerKV.length; i += 2) {
            builder.header(headerKV[i], headerKV[i + 1]);
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            return response;
        } catch (IOException | IllegalArgumentException e) {
            Log.alwaysWarn(getClass().getSimpleName(), "Upload of " + filePath + " failed: " + e);
            return null;
        }
    }

    /**
     * Downloads a file to destPath, unless it was not modified since the given date (304).
     *
     * @return the response, or null if the request failed
     */
    public Response downloadFile(String url, String destPath, String version) {
        Request.Builder builder = new Request.Builder().url(url);
        if (version != null && !version.isEmpty()) {
            builder.header("If-Modified-Since", version);
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            if (response.code() == 200) {
                File destFile = new File(destPath);
                File parent = destFile.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                // written aside, then put in place: a failed copy leaves the previous file as it was
                File partFile = File.createTempFile(destFile.getName(), ".part", parent);
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(partFile)) {
                    FileUtils.copy(in, out);
                }
                if (!partFile.renameTo(destFile)) {
                    throw new IOException("cannot replace " + destPath);
                }
            }
            return response;
        } catch (IOException | IllegalArgumentException e) {
            Log.alwaysWarn(getClass().getSimpleName(), "Download of " + url + " failed: " + e);
            return null;
        }
    }

    public static boolean checkHttpResponse(Response response) {
        return response != null && response.isSuccessful();
    }

    public class EndpointCreator extends IHttpHelper {
    }
}
