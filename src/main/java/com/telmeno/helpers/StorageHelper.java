package com.telmeno.helpers;

import android.content.Context;

import java.io.File;

/**
 * Location of the SDK's files: the ".nao" directory of the application's external files.
 */
public class StorageHelper {
    private final Context context;

    public StorageHelper(Context context) {
        this.context = context;
    }

    public String getDirectoryPath() {
        File directory = context.getExternalFilesDir(".nao");
        return directory == null ? null : directory.getAbsolutePath();
    }
}
