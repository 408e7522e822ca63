/*
 * Static holder for the process Application: setApplication keeps the latest non-null value, and
 * getApplication throws NullPointerException until one has been set.
 */
package com.tencent.ibg.library;

import android.app.Application;

/**
 * application 管理
 * 
 */
public class AppContextHolder {
    private static Application application = null;

    private static String currentUserName = null;
    public static Application getApplication() {
        if (application == null) {
            throw new NullPointerException("application is null.");
        }
        return application;
    }

    public static void setApplication(Application application) {
        // Null is ignored, so once set the value can't be cleared.
        if (application == null || AppContextHolder.application == application) {
            return;
        }

        AppContextHolder.application = application;

    }

}
