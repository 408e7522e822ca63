package com.tencent.zebra.util;

/**
 * App-wide switches.
 */
public class Util {
    /** Shows the watermarks' click areas in colour. */
    public static boolean WM_BTN_DEBUG_MODE = false;
}
