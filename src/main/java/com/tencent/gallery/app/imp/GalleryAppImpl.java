/*
 * The Application subclass, which starts before any activity. Its static block loads the native
 * filter library. onCreate registers the app with ApplicationHolder and GlobalConfig, initialises
 * Util and records the screen width for ImageLoader. The two launch flags are plain in-memory
 * fields, false until their setters run.
 */
package com.tencent.gallery.app.imp;

import android.app.Application;
import android.util.Log;

import com.android.camera.Util;
import com.tencent.ibg.library.ApplicationHolder;
import com.tencent.watermark.ImageLoader;
import com.tencent.zebra.util.GlobalConfig;

/**
 * The camera's Application: it hands itself to what needs it and keeps how the camera was launched.
 */
public class GalleryAppImpl extends Application {
    /**
     * Held only in memory; nothing here saves these flags, so they are lost with the process.
     */
    private boolean launchedByProxy;
    private boolean launchedFromThirdParty;

    static {
        // The native filters of ImageFilterNative; without them a filter call throws
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("imagefilter");
        } catch (UnsatisfiedLinkError e) {
            // The error is logged, not rethrown, so the app still starts without the library.
            Log.e("GalleryAppImpl", "native filters not loaded", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, since CameraSettings reads its preferences through ApplicationHolder.
        ApplicationHolder.setApplication(this);
        GlobalConfig.setContext(this);
        Util.init(this);
        ImageLoader.getInstance().screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    public boolean isLaunchedByProxy() {
        return launchedByProxy;
    }

    public void setLaunchedByProxy(boolean launchedByProxy) {
        this.launchedByProxy = launchedByProxy;
    }

    public boolean isLaunchedFromThirdParty() {
        return launchedFromThirdParty;
    }

    public void setLaunchedFromThirdParty(boolean launchedFromThirdParty) {
        this.launchedFromThirdParty = launchedFromThirdParty;
    }
}
