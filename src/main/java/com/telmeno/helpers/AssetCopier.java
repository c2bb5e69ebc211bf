package com.telmeno.helpers;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files and directories of the application's assets to storage.
 */
public class AssetCopier {
    private final AssetManager assets;

    public AssetCopier(Context context) {
        this.assets = context.getAssets();
    }

    /**
     * Copies the asset file into the destination directory.
     *
     * @return false if the asset does not exist or cannot be copied
     */
    public boolean copyAssetFile(String assetName, String destDir) {
        return copy(assetName, new File(destDir, new File(assetName).getName()));
    }

    /**
     * Copies the files of the asset directory into the destination directory, keeping existing files unless overwrite is set.
     */
    public void copyAssetDirectory(String assetDir, String destDir, boolean overwrite) {
        String[] names;
        try {
            names = assets.list(assetDir);
        } catch (IOException e) {
            Log.alwaysWarn(getClass().getName(), "Cannot list assets of " + assetDir + " : " + e);
            return;
        }
        if (names == null) {
            return;
        }
        for (String name : names) {
            File destFile = new File(destDir, name);
            if (overwrite || !destFile.exists()) {
                copy(assetDir + "/" + name, destFile);
            }
        }
    }

    private boolean copy(String assetPath, File destFile) {
        File parent = destFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(destFile)) {
            FileUtils.copy(in, out);
            return true;
        } catch (IOException e) {
            Log.restricted(getClass().getName(), "Cannot copy asset " + assetPath + " : " + e);
            return false;
        }
    }
}
