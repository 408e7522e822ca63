/*
 * A single static call that reads Build.VERSION.SDK_INT, the API level of the running device.
 */
package com.tencent.component.utils;

import android.os.Build;

/**
 * The platform the app runs on.
 */
public class PlatformUtil {

    /** The SDK level. */
    public static int version() {
        return Build.VERSION.SDK_INT;
    }
}
