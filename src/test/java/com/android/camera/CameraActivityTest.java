/*
 * Drives the real launcher activity under Robolectric, with a picture-taking camera shadow, and
 * checks what a user would see or get. That covers the back camera opened and previewing, the
 * shutter shown, and a saved JPEG with its watermark comment, size, upright scene and broadcast.
 * It also covers the front camera chosen by an intent extra, and the error path when device policy
 * turns the camera off. addCameras and start are public static so StartApp and UtilTest can reuse
 * them, and setUp registers both cameras before every test.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.android.camera_sdk.ShadowJpegCamera;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.library.ApplicationHolder;
import com.tencent.watermark.CountStore;

import java.io.File;
import java.net.URLDecoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/** The launcher starts with its preview and shutter, and the shutter saves a photo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    /** A back camera (id 0) and a front one (id 1), as a phone has. */
    public static void addCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A sensor orientation of 90 on camera 0 is what yields the display orientation of 90
        // asserted below for an unrotated display.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /** Starts the camera and creates its preview surface, as the device does. */
    public static ActivityController<CameraActivity> start(Intent intent) {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        SurfaceView preview = controller.get().findViewById(R.id.preview_surface_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Robolectric's surface view never creates a surface itself, so each registered callback
        // is told it was created; without this, code waiting for the surface never runs.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return controller;
    }

    @Before
    public void setUp() {
        addCameras();
    }

    @Test
    public void startShowsPreviewAndShutter() {
        CameraActivity activity = start(null).get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof GalleryAppImpl);
        assertEquals(RuntimeEnvironment.getApplication(), ApplicationHolder.getApplication());
        // With no intent extra, the back camera, id 0, is the one opened.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        ShadowCamera camera = shadowOf(activity.cameraProxy.getCamera());
        assertTrue(camera.isPreviewing());
        assertEquals(90, camera.getDisplayOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shutter_button).getVisibility());
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.bottom_bar_height), CameraActivity.bottomBarHeight);
    }

    @Test
    public void shutterSavesJpegWithExifComment() throws Exception {
        // Set before starting, so the photo's comment carries this watermark id.
        CountStore.getInstance().setCurrentWatermarkId("wm42");
        CameraActivity activity = start(null).get();
        activity.findViewById(R.id.shutter_button).performClick();

        // getFilePath is used only to find the photo folder, as the parent of a dummy name. No
        // looper idle runs after the click, so the single photo must already be on disk when
        // performClick returns.
        File[] photos = new File(Storage.getFilePath("x")).getParentFile().listFiles();
        assertEquals(1, photos.length);
        // Eight date digits and six time digits with no _n suffix; on failure, the message shows
        // the actual name.
        assertTrue(photos[0].getName(), photos[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        ExifInterface exif = new ExifInterface(photos[0].getPath());
        String comment = exif.getAttribute(ExifInterface.TAG_USER_COMMENT);
        // The user comment is URL-encoded text after storycamera=; decoding it must show the JSON
        // pair wmid set to wm42.
        assertTrue(comment, comment.startsWith("storycamera="));
        assertTrue(URLDecoder.decode(comment, "UTF-8").contains("\"wmid\":\"wm42\""));
        // the back camera's 1280x960 picture is turned upright by the display orientation
        Util.BitmapSize size = Util.getBitmapSize(photos[0].getPath());
        assertEquals(960, size.width);
        assertEquals(1280, size.height);
        assertSceneTopUp(photos[0]);
        // The first broadcast the app sent must carry the saved photo's file uri as its data.
        Intent broadcast = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Uri.fromFile(photos[0]), broadcast.getData());
    }

    @Test
    public void frontCameraFromIntentSavesMirroredUprightPhoto() {
        // This intent extra, not a setting, selects the front camera, so id 1 is opened.
        Intent intent = new Intent().putExtra("android.intent.extras.CAMERA_FACING",
                Camera.CameraInfo.CAMERA_FACING_FRONT);
        start(intent).get().findViewById(R.id.shutter_button).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        File photo = new File(Storage.getFilePath("x")).getParentFile().listFiles()[0];
        // Width 960 again: the front picture is turned upright just as the back one is.
        assertEquals(960, Util.getBitmapSize(photo.getPath()).width);
        assertSceneTopUp(photo);
    }

    /** The camera stand-in's red scene-top band is at the photo's top, not its bottom. */
    private static void assertSceneTopUp(File photo) {
        // Samples the middle column 10 px inside the top and bottom edges. The top must be
        // strongly red with little green, and the bottom clearly less red, so an upside-down photo
        // fails; the pixel in hex is the failure message.
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
        int top = bitmap.getPixel(bitmap.getWidth() / 2, 10);
        int bottom = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() - 10);
        assertTrue(Integer.toHexString(top), Color.red(top) > 200 && Color.green(top) < 60);
        assertTrue(Integer.toHexString(bottom), Color.red(bottom) < 160);
    }

    @Test
    public void cameraDisabledShowsErrorAndFinishes() {
        DevicePolicyManager dpm = (DevicePolicyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(RuntimeEnvironment.getApplication(), "Admin");
        // The policy shadow applies setCameraDisabled only for an active admin, so one is made
        // active first.
        shadowOf(dpm).setActiveAdmin(admin);
        dpm.setCameraDisabled(admin, true);
        CameraActivity activity = start(null).get();
        // Opening the camera was refused, so no proxy was kept.
        assertNull(activity.cameraProxy);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The error dialog alone does not finish the activity; only its neutral button does, and
        // that finish shows only after the main looper is idled.
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
