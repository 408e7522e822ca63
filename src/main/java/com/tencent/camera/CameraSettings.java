/*
 * A lazily created singleton whose keys name per-camera photo turns and preview orientations. Each
 * get reads the app's default shared preferences afresh, so no value is cached here.
 * ApplicationHolder must already hold the application, which GalleryAppImpl.onCreate sets.
 */
package com.tencent.camera;

import android.preference.PreferenceManager;

import com.tencent.ibg.library.ApplicationHolder;

/**
 * The user's camera settings, kept in the app's preferences. An unset value reads as 0.
 */
public class CameraSettings {
    public static final String KEY_FRONT_PHOTO_ROTATE = "pref_front_photo_rotate";
    public static final String KEY_BACK_PHOTO_ROTATE = "pref_back_photo_rotate";
    public static final String KEY_FRONT_PREVIEW_ORIENTATION = "pref_front_preview_orientation";
    public static final String KEY_BACK_PREVIEW_ORIENTATION = "pref_back_preview_orientation";

    private static CameraSettings instance;

    public static synchronized CameraSettings getInstance() {
        if (instance == null) {
            instance = new CameraSettings();
        }
        return instance;
    }

    public Object get(String key) {
        // The answer is an Integer boxed as Object; a key stored with another type makes getInt
        // throw ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(ApplicationHolder.getApplication()).getInt(key, 0);
    }
}
