package com.renlevex.visiomoveessential.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzipping of map bundles.
 */
public class VMEZip {

    /**
     * Unzips the stream into a temporary directory beside the target directory, then replaces
     * the target directory with it, so that a failed unzip leaves the previous content in place.
     *
     * @param zipInputStream the zip content; it is closed at the end
     * @param targetPath the directory that receives the zip content
     * @throws IOException if the stream cannot be read or a file cannot be written
     */
    public static void safeUnzip(ZipInputStream zipInputStream, String targetPath) throws IOException {
        String tempPath = VMEFiles.tempDirectory(targetPath);
        try {
            unzip(zipInputStream, tempPath);
        } catch (IOException e) {
            VMEFiles.deleteRecursive(new File(tempPath));
            throw e;
        } finally {
            zipInputStream.close();
        }
        VMEFiles.safeRename(tempPath, targetPath);
    }

    private static void unzip(ZipInputStream zipInputStream, String directoryPath) throws IOException {
        File directory = new File(directoryPath);
        byte[] buffer = new byte[8192];
        ZipEntry zipEntry;
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            File file = new File(directory, zipEntry.getName());
            if (!file.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
                throw new IOException("Zip entry outside the target directory: " + zipEntry.getName());
            }
            if (zipEntry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            file.getParentFile().mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                int read;
                while ((read = zipInputStream.read(buffer, 0, buffer.length)) >= 0) {
                    fileOutputStream.write(buffer, 0, read);
                }
            } finally {
                fileOutputStream.close();
            }
        }
    }
}
