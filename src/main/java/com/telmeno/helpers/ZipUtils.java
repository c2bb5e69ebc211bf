package com.telmeno.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Zips the files of a directory (and its sub-directories) into a zip file, with paths relative to the directory.
     */
    public static void zipDirectory(String directory, String zipPath) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            addDirectory(out, new File(directory), "");
        }
    }

    private static void addDirectory(ZipOutputStream out, File directory, String prefix) throws IOException {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                addDirectory(out, file, name + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(file)) {
                FileUtils.copy(in, out);
            }
            out.closeEntry();
        }
    }
}
