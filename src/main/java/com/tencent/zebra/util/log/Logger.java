/*
 * Maps each short call onto a QZLog level: verbose goes to v, debug and d to d, info, i and
 * two-argument log to i, and warn to w. Note that log without a throwable goes to info level,
 * while log with one goes to error level through e.
 */
package com.tencent.zebra.util.log;

/**
 * The app's short logging calls; each hands on to {@link QZLog}.
 */
public class Logger {

    public static void verbose(String tag, String msg) {
        QZLog.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        QZLog.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        QZLog.d(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        QZLog.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        QZLog.i(tag, msg);
    }

    public static void i(String tag, String msg) {
        QZLog.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        QZLog.w(tag, msg);
    }

    public static void log(String tag, String msg) {
        QZLog.i(tag, msg);
    }

    public static void log(String tag, String msg, Throwable tr) {
        QZLog.e(tag, msg, tr);
    }
}
