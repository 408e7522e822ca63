/*
 * Accepts a path only when it is non-null, its text begins with the external storage path, and it
 * names an existing file rather than a folder.
 */
package com.tencent.zebra.util;

import android.os.Environment;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {

    /** Whether path names an existing file on the sdcard. */
    public static boolean isSdcardFileLegal(String path) {
        return path != null && path.startsWith(Environment.getExternalStorageDirectory().getPath())
                && new File(path).isFile();
    }
}
