/*
 * A single static error method that passes the tag, message and throwable on to QZLog.e unchanged.
 */
package com.tencent.common_sdk;

import com.tencent.zebra.util.log.QZLog;

/**
 * Logging for the common sdk; hands on to {@link QZLog}.
 */
public class LogUtil {

    public static void e(String tag, String msg, Throwable tr) {
        QZLog.e(tag, msg, tr);
    }
}
