/*
 * A process-wide singleton holding one capture request. setExtras starts the request and clears
 * any earlier outcome, and setResult records the outcome. isDataSet and isResultReady together
 * tell apart "no outcome yet", "backed out" and "photo taken".
 */
package com.tencent.zebra.logic.mgr;

import android.net.Uri;
import android.os.Bundle;

/**
 * The outcome of a capture started for another app: the caller's extras, and the photo the
 * camera hands back (or none when the user backed out).
 */
public class CameraResultManager {
    private static CameraResultManager instance;

    public String uid;
    public String sid;
    public String version;
    public String topic;
    /** The saved photo, null when there is none. */
    public Uri resultUri;
    /** The camera is to be started again when the caller comes back without a result. */
    public boolean relaunchPending;
    private boolean dataSet;

    public static synchronized CameraResultManager getInstance() {
        if (instance == null) {
            instance = new CameraResultManager();
        }
        return instance;
    }

    /** Starts a new request: keeps the caller's extras and drops any earlier outcome. */
    public void setExtras(Bundle extras) {
        // Missing extras leave all four fields null.
        uid = extras == null ? null : extras.getString("uid");
        sid = extras == null ? null : extras.getString("sid");
        version = extras == null ? null : extras.getString("version");
        topic = extras == null ? null : extras.getString("topic");
        resultUri = null;
        dataSet = false;
    }

    /** The camera's outcome: the saved photo's Uri, or null when the user backed out. */
    public void setResult(Uri uri) {
        resultUri = uri;
        dataSet = true;
    }

    /** The camera has handed its outcome. */
    public boolean isDataSet() {
        return dataSet;
    }

    /** The camera handed a photo. */
    public boolean isResultReady() {
        // After setResult(null), isDataSet is true and isResultReady is false.
        return dataSet && resultUri != null;
    }
}
