/*
 * Static holder for the Application and the current user name; getApplication throws
 * NullPointerException until a non-null Application has been stored.
 */
package com.tencent.ibg.library;

import android.app.Application;

/**
 * application 管理
 * 
 */
public class ApplicationHolder {

    public static final String TAG = "ApplicationHolder";

    private static Application mApplication = null;
    private static String mCurrentUserName = null;

    public static Application getApplication() {
        if (mApplication == null) {
            throw new NullPointerException("application is null.");
        }
        return mApplication;
    }

    public static void setApplication(Application application) {
        // A null argument leaves the stored value as is.
        if (application == null || mApplication == application) {
            return;
        }

        mApplication = application;

    }

    public static String getCurrentUserName() {
        return mCurrentUserName;
    }
    
    /**
     * Unlike setApplication, null is accepted here and clears the name.
     */
    public static void setCurrentUserName(String userName){
    	mCurrentUserName = userName;
    }
}
