/*
 * Abstract file-transfer endpoint: send a local file to a remote path with string parameters,
 * fetch a remote file, or fetch it only if it was modified relative to a date string.
 */
package com.telmeno.naosdk.api;

import java.util.HashMap;

public abstract class ISynchroBroker {
    public abstract boolean sendFile(String remote, String local, HashMap<String, String> params);

    public abstract int getFile(String remote, String local);

    public abstract int getFileIfModified(String remote, String local, String date);
}
