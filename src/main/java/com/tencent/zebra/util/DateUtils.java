/*
 * Gives the wall-clock milliseconds elapsed since a start time taken from
 * System.currentTimeMillis.
 */
package com.tencent.zebra.util;

/**
 * Time helpers.
 */
public class DateUtils {

    /** Milliseconds passed since startMillis. */
    public static long calcTimeCost(long startMillis) {
        return System.currentTimeMillis() - startMillis;
    }
}
