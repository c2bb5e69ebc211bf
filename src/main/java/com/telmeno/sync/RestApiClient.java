/*
 * Implements the SDK's synchronization broker over HTTP through an injected HttpHelper: downloads
 * report the HTTP status code, and uploads send a file or, for a directory, a zip created beside
 * it. sendFile flattens the header map into alternating name/value entries, then uploadAndDelete
 * posts the file and removes the local copy only after checkHttpResponse accepts the response.
 * Failures surface as a status or boolean, not as exceptions.
 */
package com.telmeno.sync;

import com.telmeno.helpers.FileUtils;
import com.telmeno.helpers.HttpHelper;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.ZipUtils;
import com.telmeno.naosdk.api.ISynchroBroker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class RestApiClient extends ISynchroBroker {
    HttpHelper httpHelper;

    public RestApiClient(HttpHelper httpHelper) {
        this.httpHelper = httpHelper;
    }

    private String zipDirectory(String directoryToZip) {
        // The archive is written next to the directory, e.g. "/data/logs" becomes
        // "/data/logs.zip"; a null return signals that zipping threw.
        String zipFilePath = directoryToZip + ".zip";
        try {
            ZipUtils.zipDirectory(directoryToZip, zipFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return zipFilePath;
    }

    private boolean uploadAndDelete(String filepath, String url, ArrayList<String> headers) {
        boolean success = false;
        // Headers arrive as a flat list alternating name and value, e.g. {"A","1","B","2"}.
        String[] header = headers.toArray(new String[headers.size()]);
        Response response = httpHelper.uploadFile(filepath, url, header);
        if (HttpHelper.checkHttpResponse(response)) {
            Log.alwaysWarn(getClass().getSimpleName(), "Upload to S3: success");
            success = true;
            try {
                // Deletion happens only after a successful upload, so a failed upload keeps the
                // file; a failed delete is only logged and does not change the returned result.
                if (!FileUtils.deletePath(filepath)) {
                    Log.alwaysWarn(getClass().getSimpleName(), "Cannot delete file: " + filepath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.alwaysWarn(getClass().getSimpleName(), "Upload to S3: fail");
        }
        return success;
    }

    @Override
    public int getFile(String URL, String destinationPath) {
        // Shares the download path with getFileIfModified, passing an empty version string.
        return getFileIfModified(URL, destinationPath, "");
    }

    @Override
    public int getFileIfModified(String URL, String destinationPath, String version) {
        Response response = httpHelper.downloadFile(URL, destinationPath, version);
        if (response != null) {
            return response.code();
        } else {
            // Zero means no response was obtained, distinct from any HTTP status code.
            return 0;
        }
    }

    @Override
    public boolean sendFile(String filepath, String url, HashMap<String, String> headerMap) {
        Log.restricted(getClass().getSimpleName(), "Send file: " + filepath);

        ArrayList<String> headers = new ArrayList<>();
        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            headers.add(entry.getKey());
            headers.add(entry.getValue());
        }

        File fileToUpload = new File(filepath);
        boolean success = false;

        if (fileToUpload.exists() && fileToUpload.isFile()) {
            success = uploadAndDelete(filepath, url, headers);
        } else if (fileToUpload.exists() && fileToUpload.isDirectory()) {
            String zipFilepath = zipDirectory(filepath);
            if (zipFilepath == null) {
                Log.alwaysError(getClass().getSimpleName(), "Unable to find file to send");
                return false;
            } else {
                success = uploadAndDelete(zipFilepath, url, headers);
            }
        }
        // Stays false when the path does not exist or is neither a regular file nor a directory.
        return success;
    }
}
