/*
 * Stand-in for the camera device's picture: Robolectric's camera shadow hands takePicture an empty
 * JPEG; this shadow hands over a grey JPEG of the picture size set in the parameters instead, with
 * a red band on the side that is the scene's top for the opened camera's sensor orientation (the
 * side that turning the picture clockwise by that orientation brings to the top). Unlike
 * Robolectric's shadow, setDisplayOrientation leaves that sensor orientation as it is.
 * Needs Robolectric's NATIVE graphics mode to encode it.
 */
package com.android.camera_sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {
    @RealObject
    private Camera camera;
    private int displayOrientation;

    /** Turns the preview only: a device's sensor orientation (CameraInfo) stays as it is. */
    @Implementation
    @Override
    protected void setDisplayOrientation(int degrees) {
        displayOrientation = degrees;
    }

    @Override
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        int w = size.width;
        int h = size.height;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF808080);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(getLastOpenedCameraId(), info);
        Rect[] sceneTop = {new Rect(0, 0, w, h / 4), new Rect(0, 0, w / 4, h), new Rect(0, h * 3 / 4, w, h),
                new Rect(w * 3 / 4, 0, w, h)};
        Paint red = new Paint();
        red.setColor(0xFFFF0000);
        new Canvas(bitmap).drawRect(sceneTop[info.orientation / 90], red);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // jpeg goes to Robolectric's shadow as null, so the shadow still handles shutter and raw
        // as before, but its empty JPEG never reaches the caller's jpeg callback.
        super.takePicture(shutter, raw, null);
        if (jpeg != null) {
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}
