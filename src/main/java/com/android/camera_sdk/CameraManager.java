/*
 * CameraProxy owns one opened Camera; its constructor is package-private, so within this package
 * only CameraHolder.open creates one.
 */
package com.android.camera_sdk;

import android.hardware.Camera;

/**
 * Hands out the opened camera devices.
 */
public class CameraManager {

    /**
     * An opened camera device.
     */
    public static class CameraProxy {
        private final Camera camera;

        CameraProxy(Camera camera) {
            this.camera = camera;
        }

        public Camera getCamera() {
            return camera;
        }

        /**
         * After release, the Camera from getCamera must not be used.
         */
        public void release() {
            camera.release();
        }
    }
}
