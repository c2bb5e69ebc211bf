/*
 * Holds file-system helpers for reading text, searching a directory tree and replacing
 * directories. Both readers return an empty string instead of throwing when the input is missing
 * or unreadable. tempDirectory prepares an empty ".tmp" sibling of a path, and safeRename moves a
 * path onto a target. Each removes anything already at its destination through deleteRecursive.
 * The two search helpers walk the tree depth-first and return the first match, or null.
 */
package com.renlevex.visiomoveessential.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class VMEFiles {

	
    public static String persistentDirectory(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, so internal app
        // storage is used instead.
        File persistentDirectory = context.getExternalFilesDir(null);
        if (persistentDirectory == null)
            persistentDirectory = context.getFilesDir();
        return persistentDirectory.toString();
    }
    
    public static String readFileFromStream(String filename, ZipInputStream zipInputStream) {
        String outContents = "";
        try {
            ZipEntry zipEntry = null;
            
            // The loop keeps going after a match, so when several entries share the file name, the
            // last one's content is returned. The stream is read to its end and left open for the
            // caller.
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    continue;
                } else {
                    // Get file name without directory path
                    File file = new File(zipEntry.getName());
                    if (file.getName().equals(filename)) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int read = 0;
                        // ZipInputStream.read returns -1 at the end of the current entry, so only
                        // the matching entry's bytes are copied.
                        while ((read = zipInputStream.read(buffer, 0, buffer.length)) >= 0) {
                            bytes.write(buffer, 0, read);
                        }
                        // Bytes are decoded with the platform default charset.
                        outContents = bytes.toString();
                    }
                }
            }
            
            return outContents;
        } catch (IOException ioException) {
            ioException.printStackTrace();
            return outContents;
        }
    }
    
    public static String readFile(String filename) {
        String outContents = "";
        try {
            File file = new File(filename);
            if (file.exists()) {
                try (FileInputStream fileInputStream = new FileInputStream(file)) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    while ((read = fileInputStream.read(buffer, 0, buffer.length)) >= 0) {
                        bytes.write(buffer, 0, read);
                    }
                    // outContents is set only after a complete read, so a missing file or any
                    // exception yields "".
                    outContents = bytes.toString();
                }
            }
        } catch (Exception exception) {
            // We're not obliged to print anything here
        }
        
        return outContents;
    }
    @NonNull
    static String tempDirectory(String path) {
        File oldFile =new File(path);
        // String.replace changes every occurrence of the last name, so "/data/maps" becomes
        // "/data/maps.tmp".
        String tempPath = path.
                replace(oldFile.getName(), oldFile.getName()+".tmp");
        File tempFile = new File(tempPath);
        // Removing a leftover directory ensures the caller gets an empty one; mkdirs also creates
        // missing parents.
        if (tempFile.exists())
            VMEFiles.deleteRecursive(tempFile);
        tempFile.mkdirs();
        return tempPath;
    }    
    
    
    static void safeRename(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        // The existing target is cleared first so the rename does not land on an existing file or
        // directory.
        if (newFile.exists())
            VMEFiles.deleteRecursive(newFile);
        oldFile.renameTo(newFile);
    }    
    
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            // Children are deleted before their directory, because File.delete fails on a
            // non-empty directory.
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }

        fileOrDirectory.delete();
    }
    
    public static File findDirectory(File startingDirectory, String name) {
        // The starting directory itself can match. Children come in listFiles order, which is
        // unsorted, so with duplicate names the match found may vary.
        if (startingDirectory.isDirectory()
                && startingDirectory.getName().equals(name))
            return startingDirectory;
        
        for (File child : startingDirectory.listFiles()) {
            if (child.isDirectory()) {
                File result = findDirectory(child, name);
                if (result != null)
                    return result;
            }
        }
        return null;
    }
    
    
    /**
     * Matches regular files only, but descends into every directory, depth-first.
     */
    public static File findFile(File startingDirectory, String name) {
        if (startingDirectory.isFile() && startingDirectory.getName().equals(name))
            return startingDirectory;
        
        if (startingDirectory.isDirectory()) {
            for (File child : startingDirectory.listFiles()) {
                File result = findFile(child, name);
                if (result != null)
                    return result;
            }
        }
        return null;
    }
}
