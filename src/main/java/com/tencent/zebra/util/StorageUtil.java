/*
 * Asks the file system at the external storage root how many bytes the app may still use, and
 * compares that with the wanted size; a size of 0 or less always passes.
 */
package com.tencent.zebra.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Checks on the external storage (the sd card) that downloads are saved to.
 */
public class StorageUtil {

    /** Whether the sd card has at least {@code size} bytes free. */
    public static boolean isSdCardStorageEnough(long size) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() >= size;
    }
}
