/*
 * Keeps the app context in a static field and uses it to reach a private preferences file, where
 * each watermark key's words are stored under the prefixed key name. setContext must run first:
 * until it does, every read gives null and every write is dropped without notice.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings: the context the app runs in and the user's own watermark words, kept in the
 * app's preferences.
 */
public class GlobalConfig {
    private static final String PREFS_NAME = "watermark_config";
    private static final String KEY_WORDS_PREFIX = "costomize_words_";
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    private static SharedPreferences getPrefs() {
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The words the user saved for a watermark key, or null when none are saved. */
    public static String getCostomizeWatermarkWords(String key) {
        SharedPreferences prefs = getPrefs();
        return prefs == null ? null : prefs.getString(KEY_WORDS_PREFIX + key, null);
    }

    public static void setCostomizeWatermarkWords(String key, String words) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // apply saves in the background, but the in-memory preferences change at once, so a
            // read right after already sees the new words.
            prefs.edit().putString(KEY_WORDS_PREFIX + key, words).apply();
        }
    }
}
