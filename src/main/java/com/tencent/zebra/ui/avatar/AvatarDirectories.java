/*
 * Builds the camera and temporary avatar folder paths under SizeManager.BASE_DIR, fixed once when
 * the class loads.
 */
package com.tencent.zebra.ui.avatar;

import com.tencent.zebra.logic.mgr.SizeManager;

/**
 * Folders of the avatar photos: taken with the camera, and temporary ones.
 */
public class AvatarDirectories {
    public static final String CAMERA_DIR = SizeManager.BASE_DIR + "/avatar/camera";
    public static final String TEMP_DIR = SizeManager.BASE_DIR + "/avatar/temp";
}
