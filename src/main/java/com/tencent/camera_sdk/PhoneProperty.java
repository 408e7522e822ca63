/*
 * A lazily created singleton that answers fixed values; a caller picks the getter for its camera
 * and orientation and uses the degrees it returns. Every answer is a constant, so every phone gets
 * the same settings.
 */
package com.tencent.camera_sdk;

/**
 * Per-device camera quirks. No device table ships here, so each getter gives the value of a
 * device without quirks: a back photo turns by the display orientation, a front one (its sensor
 * turned the other way) by the display orientation plus 180 at 90 and 270, the preview keeps 0 and
 * the normal tolerances and picture sizes apply.
 */
public class PhoneProperty {
    private static PhoneProperty instance;

    public static synchronized PhoneProperty instance() {
        if (instance == null) {
            instance = new PhoneProperty();
        }
        return instance;
    }

    public boolean isUseLargePreviewDiff() {
        return false;
    }

    public boolean isUseSmallPicture() {
        return false;
    }

    public int getFrontPhotoRotateDegree_23_0() {
        return 0;
    }

    /**
     * The front values are the back ones plus 180 where that matters: 90 + 180 = 270, and 270 +
     * 180 = 450, which is 90 once taken mod 360; 0 and 180 stay as they are.
     */
    public int getFrontPhotoRotateDegree_23_90() {
        return 270;
    }

    public int getFrontPhotoRotateDegree_23_180() {
        return 180;
    }

    public int getFrontPhotoRotateDegree_23_270() {
        return 90;
    }

    public int getFrontPhotoRotateDegree_40_0() {
        return 0;
    }

    public int getFrontPhotoRotateDegree_40_90() {
        return 270;
    }

    public int getFrontPhotoRotateDegree_40_180() {
        return 180;
    }

    public int getFrontPhotoRotateDegree_40_270() {
        return 90;
    }

    /**
     * Each back value equals the number at the end of its name, so no extra turn is added.
     */
    public int getBackPhotoRotateDegree_23_0() {
        return 0;
    }

    public int getBackPhotoRotateDegree_23_90() {
        return 90;
    }

    public int getBackPhotoRotateDegree_23_180() {
        return 180;
    }

    public int getBackPhotoRotateDegree_23_270() {
        return 270;
    }

    public int getBackPhotoRotateDegree_40_0() {
        return 0;
    }

    public int getBackPhotoRotateDegree_40_90() {
        return 90;
    }

    public int getBackPhotoRotateDegree_40_180() {
        return 180;
    }

    public int getBackPhotoRotateDegree_40_270() {
        return 270;
    }

    /**
     * Both preview getters answer 0, so no extra preview turn is added.
     */
    public int getFrontPreviewOrientation23() {
        return 0;
    }

    public int getPreviewOrientation23() {
        return 0;
    }
}
