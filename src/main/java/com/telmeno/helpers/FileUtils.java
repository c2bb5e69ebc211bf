package com.telmeno.helpers;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a directory with its contents.
     */
    public static boolean deletePath(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
