/*
 * The code is kept both in the message, e.g. camera error 30004, and in a field that getCode
 * reads.
 */
package com.android.camera_sdk;

/**
 * A camera failure with the app's error code (30004: the camera can't be opened).
 */
public class MyCamExceptipon extends Exception {
    private final int code;

    public MyCamExceptipon(int code, Throwable cause) {
        super("camera error " + code, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
