/*
 * A single static error method that passes the tag and message to QZLog.e unchanged, with no
 * throwable.
 */
package com.tencent.ibg.base.utils;

import com.tencent.zebra.util.log.QZLog;

/**
 * Logging for the base library; hands on to {@link QZLog}.
 */
public class LogUtils {

    public static void error(String tag, String msg) {
        QZLog.e(tag, msg);
    }
}
