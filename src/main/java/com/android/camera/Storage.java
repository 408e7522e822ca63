/*
 * A single static helper that builds the photo path in the public DCIM folder;
 * CameraActivity.savePhoto writes to that path.
 */
package com.android.camera;

import android.os.Environment;

import java.io.File;

/**
 * Where the camera keeps its photos: the Camera folder under DCIM.
 */
public class Storage {

    /** The path of the JPEG file for a title, creating the folder when needed. */
    public static String getFilePath(String title) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The result is ignored: an existing folder is fine, and a folder that can't be made fails
        // later, when the file is opened for writing.
        dir.mkdirs();
        return new File(dir, title + ".jpg").getPath();
    }
}
