package com.syvivel.cam.scanner.HB_utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and folder helpers: copying a folder tree and deleting one.
 */
public class UTIL_FILE {

    /**
     * Copies a file, or a folder with everything in it, to the target. Missing folders of the
     * target are created; files already there are overwritten.
     */
    public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation)
            throws IOException {
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdirs();
            }
            // list() gives null when the folder cannot be read; the target folder is then left
            // empty.
            String[] children = sourceLocation.list();
            if (children != null) {
                for (String child : children) {
                    copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, child),
                            new File(targetLocation, child));
                }
            }
        } else {
            // Both streams close even when a read or write throws. The IOException goes to the
            // caller.
            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(targetLocation)) {
                byte[] buf = new byte[8192];
                int len;
                // read gives -1 at end of file, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        // Children go first because File.delete fails on a folder that is not empty.
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Deletes a folder and everything in it. Returns true when the folder is gone.
     */
    public static boolean deleteDirectory(File path) {
        deleteRecursive(path);
        // The folder is checked again because delete's result is ignored in deleteRecursive.
        return !path.exists();
    }
}
