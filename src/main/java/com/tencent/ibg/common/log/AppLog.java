/*
 * Static wrappers over QZLog: debug and error always log under the fixed tag AppLog, while info
 * uses the caller's tag.
 */
package com.tencent.ibg.common.log;

import com.tencent.zebra.util.log.QZLog;

/**
 * Logging for the ibg modules; hands on to {@link QZLog}.
 */
public class AppLog {
    private static final String TAG = "AppLog";

    public static void debug(String msg) {
        QZLog.d(TAG, msg);
    }

    public static void error(String msg) {
        QZLog.e(TAG, msg);
    }

    public static void info(String tag, String msg) {
        QZLog.i(tag, msg);
    }
}
