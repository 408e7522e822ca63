/*
 * A checked exception that wraps the failure CameraHolder.open caught, kept as its cause.
 */
package com.android.camera_sdk;

/**
 * The camera device could not be opened.
 */
public class CameraHardwareException extends Exception {
    public CameraHardwareException(Throwable cause) {
        super(cause);
    }
}
