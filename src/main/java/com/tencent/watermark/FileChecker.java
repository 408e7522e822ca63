/*
 * Builds paths under SizeManager.BASE_DIR, e.g. sid abc gives BASE_DIR/watermark/abc, and checks
 * for a file there.
 */
package com.tencent.watermark;

import android.content.Context;

import com.tencent.zebra.logic.mgr.SizeManager;

import java.io.File;

/**
 * Finds the files a watermark fetched online, in its sid's resource folder.
 */
public class FileChecker {

    /** The folder that holds the files fetched for a sid. */
    public static String getResourceDir(String sid) {
        return SizeManager.BASE_DIR + "/watermark/" + sid;
    }

    /**
     * False for a missing file and also for a directory with that name.
     */
    public static boolean isFileExists(Context context, String sid, String filename) {
        return new File(getResourceDir(sid), filename).isFile();
    }
}
