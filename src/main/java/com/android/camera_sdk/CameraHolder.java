/*
 * Wraps the platform Camera statics behind a lazily created singleton. Camera ids are indexes into
 * the array from getCameraInfo, which is rebuilt from the device on every call. The front and back
 * lookups and isFrontCamera all scan that array, and open wraps the chosen id in a CameraProxy.
 */
package com.android.camera_sdk;

import android.hardware.Camera;

/**
 * The device's cameras: their infos, which is front and back, and opening one.
 */
public class CameraHolder {
    private static CameraHolder instance;

    public static synchronized CameraHolder instance() {
        if (instance == null) {
            instance = new CameraHolder();
        }
        return instance;
    }

    public CameraManager.CameraProxy open(int cameraId) throws CameraHardwareException {
        try {
            return new CameraManager.CameraProxy(Camera.open(cameraId));
        } catch (RuntimeException e) {
            throw new CameraHardwareException(e);
        }
    }

    /** The infos of the device's cameras, indexed by camera id. */
    public Camera.CameraInfo[] getCameraInfo() {
        Camera.CameraInfo[] infos = new Camera.CameraInfo[Camera.getNumberOfCameras()];
        for (int id = 0; id < infos.length; id++) {
            infos[id] = new Camera.CameraInfo();
            Camera.getCameraInfo(id, infos[id]);
        }
        return infos;
    }

    /**
     * An id out of range, such as -1 for no camera, answers false rather than throwing.
     */
    public static boolean isFrontCamera(int cameraId) {
        Camera.CameraInfo[] infos = instance().getCameraInfo();
        return cameraId >= 0 && cameraId < infos.length
                && infos[cameraId].facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** The first front camera's id, -1 when there is none. */
    public int getFrontCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /** The first back camera's id, -1 when there is none. */
    public int getBackCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Returns the lowest matching id, e.g. with camera 0 facing back and camera 1 facing front,
     * the back lookup gives 0.
     */
    private int findCamera(int facing) {
        Camera.CameraInfo[] infos = getCameraInfo();
        for (int id = 0; id < infos.length; id++) {
            if (infos[id].facing == facing) {
                return id;
            }
        }
        return -1;
    }
}
