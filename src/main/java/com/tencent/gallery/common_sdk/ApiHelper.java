/*
 * Boolean flags computed once, when the class is first loaded, from the running SDK level; code
 * tests them before calling camera APIs that need a newer level.
 */
package com.tencent.gallery.common_sdk;

import android.os.Build;

/**
 * Which platform APIs this SDK level has.
 */
public class ApiHelper {
    public static final boolean HAS_CAMERAINFO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    public static final boolean HAS_SURFACE_TEXTURE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    /**
     * Focus areas, metering areas and getCameraDisabled all need level 14.
     */
    public static final boolean HAS_CAMERA_FOCUS_AREA =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean HAS_CAMERA_METERING_AREA =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean HAS_GET_CAMERA_DISABLED =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
}
