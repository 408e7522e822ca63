/*
 * A lazily created, shared instance keeps the launch mode string; getInstance is synchronized, so
 * two first callers still get the same object.
 */
package com.tencent.zebra.util.report;

/**
 * Usage figures of the session; keeps how the camera was launched.
 */
public class DataReport {
    private static DataReport instance;
    private String launchMode;

    public static synchronized DataReport getInstance() {
        if (instance == null) {
            instance = new DataReport();
        }
        return instance;
    }

    public void setLaunchMode(String launchMode) {
        this.launchMode = launchMode;
    }
}
