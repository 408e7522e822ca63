/*
 * Exercises Util's camera helpers on real data: JPEGs built by jpeg and written by write, a
 * shadowed device policy, camera infos from CameraActivityTest.addCameras, and preferences. Each
 * case pins worked numbers for orientation math, preview-size choice, focus mapping, file naming,
 * decoding, and the files that the avatar and crop helpers write.
 */
package com.android.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.android.camera_sdk.MyCamExceptipon;
import com.tencent.camera.CameraSettings;
import com.tencent.watermark.ImageLoader;
import com.tencent.zebra.logic.mgr.SizeManager;
import com.tencent.zebra.ui.avatar.AvatarDirectories;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Util's camera helpers on real input. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilTest {
    private Activity activity;

    /** A JPEG of one colour, or of two when right is given (left and right halves). */
    public static byte[] jpeg(int width, int height, int left, int right) {
        // eraseColor fills everything with left, then columns from width / 2 onward get right: for
        // 40 x 20, columns 0 to 19 are left and 20 to 39 are right. Quality 95 keeps colours close
        // but not exact, hence the channel thresholds used in the tests.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, right);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    public static File write(File file, byte[] data) throws Exception {
        // Creates any missing parent folders so the file can be opened for writing.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    @Before
    public void setUp() {
        CameraActivityTest.addCameras();
        // Marks external storage as mounted, since the avatar and crop helpers tested below write
        // under BASE_DIR.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void openCameraRefusedByPolicyGives30004() throws Exception {
        // The first open succeeds; once policy disables the camera, the same call must throw
        // MyCamExceptipon with code 30004.
        assertNotNull(Util.openCamera(activity, 0));
        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(activity, "Admin");
        shadowOf(dpm).setActiveAdmin(admin);
        dpm.setCameraDisabled(admin, true);
        try {
            Util.openCamera(activity, 0);
            fail();
        } catch (MyCamExceptipon e) {
            assertEquals(30004, e.getCode());
        }
    }

    @Test
    public void displayAndCaptureOrientation() {
        // back sensor at 90, front at 270
        assertEquals(90, Util.getCameraDisplayOrientation(0, 0));
        // The expected values fit back (90 - rotation + 360) % 360, so rotation 270 gives 180.
        // They also fit front (360 - (270 + rotation) % 360) % 360, so rotation 90 gives (360 - 0)
        // % 360 = 0.
        assertEquals(180, Util.getCameraDisplayOrientation(270, 0));
        assertEquals(90, Util.getCameraDisplayOrientation(0, 1));
        assertEquals(0, Util.getCameraDisplayOrientation(90, 1));
        // Capture values fit back (90 + orientation) % 360 and front (270 - orientation + 360) %
        // 360, so the front gives 180 for 90 and 270 for 0; an unknown orientation of -1 gives 0.
        assertEquals(180, Util.getCaptureOrientation(0, 90));
        assertEquals(180, Util.getCaptureOrientation(1, 90));
        assertEquals(270, Util.getCaptureOrientation(1, 0));
        assertEquals(0, Util.getCaptureOrientation(0, -1));
        assertTrue(Util.isFrontCamera(1));
        // Robolectric's default display is not rotated.
        assertEquals(0, Util.getDisplayRotation(activity));
    }

    @Test
    public void photoRotationAndPreviewOrientationFromSettingsElseDevice() {
        // With no settings, the back camera returns the display orientation unchanged, the front
        // camera with 270 gives 90, and the back preview orientation is 0.
        assertEquals(90, Util.getPhotoRotateDegree(0, 90));
        assertEquals(90, Util.getPhotoRotateDegree(1, 270));
        assertEquals(0, Util.getPreviewOrientation(0));
        // commit writes synchronously, so the calls that follow see both settings.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(CameraSettings.KEY_FRONT_PHOTO_ROTATE, 270)
                .putInt(CameraSettings.KEY_BACK_PREVIEW_ORIENTATION, 180).commit();
        // a user setting adds the display orientation, with no modulo
        assertEquals(450, Util.getPhotoRotateDegree(1, 180));
        // Only the front photo rotation and the back preview orientation were set, so the back
        // photo rotation and the front preview orientation keep their defaults.
        assertEquals(90, Util.getPhotoRotateDegree(0, 90));
        assertEquals(180, Util.getPreviewOrientation(0));
        assertEquals(0, Util.getPreviewOrientation(1));
    }

    @Test
    public void optimalPreviewSizeMatchesRatioThenScreenHeight() {
        // the screen's shorter side is 320 px
        Camera camera = Camera.open(0);
        // Camera.Size is an inner class, so an opened camera is needed to build sizes; it is
        // released at the end.
        Camera.Size vga = camera.new Size(640, 480);
        Camera.Size small = camera.new Size(400, 300);
        Camera.Size cif = camera.new Size(352, 288);
        Camera.Size hd = camera.new Size(1280, 720);
        // 640x480 and 400x300 are 4:3, and 300 is nearer to 320 than 480 is (20 against 160), so
        // 400x300 wins. For 16:9 only 1280x720 matches. For 3.0 nothing matches, and height 300 is
        // again nearest (20 against 32 for 288). A null list gives null.
        assertEquals(small, Util.getOptimalPreviewSize(activity, Arrays.asList(vga, small, cif, hd), 4.0 / 3));
        assertEquals(hd, Util.getOptimalPreviewSize(activity, Arrays.asList(vga, small, cif, hd), 16.0 / 9));
        assertEquals(small, Util.getOptimalPreviewSize(activity, Arrays.asList(vga, small, cif, hd), 3.0));
        assertNull(Util.getOptimalPreviewSize(activity, null, 4.0 / 3));
        camera.release();
    }

    @Test
    public void snapOrientationKeepsSmallChanges() {
        // With no current orientation (-1), the angle snaps to the nearest multiple of 90, and 350
        // wraps to 0. With a current one, it changes only on a large move: 60 away from 0 switches
        // to 90, while 40 away stays. 350 is 40 from 30 across the wrap, so 30 is kept even though
        // it is not a multiple of 90.
        assertEquals(0, Util.snapOrientation(10, -1));
        assertEquals(180, Util.snapOrientation(140, -1));
        assertEquals(0, Util.snapOrientation(350, -1));
        assertEquals(90, Util.snapOrientation(60, 0));
        assertEquals(0, Util.snapOrientation(40, 0));
        assertEquals(30, Util.snapOrientation(350, 30));
    }

    @Test
    public void focusMatrixMapsDriverAreaToView() {
        Matrix matrix = new Matrix();
        // With no mirror, no turn and a 1000 x 2000 view, the driver's -1000..1000 square is
        // scaled by 0.5 and 1 and moved by half the view. So its corners map to the view's corners
        // and (0, 0) maps to the centre (500, 1000).
        Util.prepareFocusMatrix(matrix, false, 0, 1000, 2000);
        float[] points = {-1000, -1000, 1000, 1000, 0, 0};
        matrix.mapPoints(points);
        assertArrayEquals(new float[] {0, 0, 1000, 2000, 500, 1000}, points, 0.01f);
        // Mirrored and turned 90 degrees: (1000, 0) becomes (-1000, 0), then (0, -1000), which
        // scaling leaves as it is, and the move by (500, 1000) gives (500, 0). The matrix is
        // reused, so this call must replace the earlier mapping.
        Util.prepareFocusMatrix(matrix, true, 90, 1000, 2000);
        points = new float[] {1000, 0};
        matrix.mapPoints(points);
        assertArrayEquals(new float[] {500, 0}, points, 0.01f);
    }

    @Test
    public void fileNamesWithinOneSecondAreNumbered() {
        // t is a whole second in milliseconds, so t + 999 is still that second and t + 1000 is the
        // next. Util remembers the last second it named, so the order matters: later calls in one
        // second get _1 and _2, and a new second starts again without a suffix.
        long t = 1600000000000L;
        String base = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(t);
        assertEquals(base, Util.generateFileName(t));
        assertEquals(base + "_1", Util.generateFileName(t + 300));
        assertEquals(base + "_2", Util.generateFileName(t + 999));
        assertEquals(new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(t + 1000), Util.generateFileName(t + 1000));
    }

    @Test
    public void bitmapSizeAndExtension() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // A real 30 x 20 JPEG gives its size; text that is not an image still gives a size object,
        // with width -1, while a missing file gives null.
        Util.BitmapSize size = Util.getBitmapSize(write(new File(dir, "a.jpg"), jpeg(30, 20, Color.RED, Color.RED))
                .getPath());
        assertEquals(30, size.width);
        assertEquals(20, size.height);
        size = Util.getBitmapSize(write(new File(dir, "b.txt"), "text".getBytes()).getPath());
        assertEquals(-1, size.width);
        assertNull(Util.getBitmapSize(new File(dir, "none.jpg").getPath()));
        // The extension is the text after the last dot; with nothing after the dot, or no dot at
        // all, the whole input comes back.
        assertEquals("jpg", Util.getExtension("/x/a.b.jpg"));
        assertEquals("a.", Util.getExtension("a."));
        assertEquals("noext", Util.getExtension("noext"));
    }

    @Test
    public void resizedBitmapFollowsExifRotation() throws Exception {
        File file = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "r.jpg"),
                jpeg(200, 100, Color.RED, Color.RED));
        ExifInterface exif = new ExifInterface(file.getPath());
        // ROTATE_90 in the EXIF, not in the pixels, turns the 200 x 100 picture, so upright it is
        // 100 x 200.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The expected 50 x 100 is exactly these singleton sizes, and it has the same 1:2 ratio as
        // the upright 100 x 200.
        ImageLoader.getInstance().firstSizeWidth = 50;
        ImageLoader.getInstance().firstSizeHeight = 100;
        Bitmap bitmap = Util.loadResizedBitmap(file.getPath(), true);
        assertEquals(50, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        assertNull(Util.loadResizedBitmap(file.getPath() + "x", true));
    }

    @Test
    public void jpegTurnedMirroredOrKept() {
        byte[] redBlue = jpeg(40, 20, Color.RED, Color.BLUE);
        // A 40 x 20 picture turned by 90 comes back 20 x 40.
        byte[] turnedJpeg = Util.resizeJpeg(redBlue, 90);
        Bitmap turned = BitmapFactory.decodeByteArray(turnedJpeg, 0, turnedJpeg.length);
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        // turned clockwise: the red left half is now on top
        assertTrue(Color.red(turned.getPixel(10, 2)) > 200 && Color.blue(turned.getPixel(10, 37)) > 200);
        // Mirrored with no turn, the halves swap: blue now sits on the left at x 2, and red on the
        // right at x 37.
        byte[] mirrored = Util.mirrorJpeg(redBlue, 0);
        Bitmap bitmap = BitmapFactory.decodeByteArray(mirrored, 0, mirrored.length);
        assertTrue(Color.blue(bitmap.getPixel(2, 10)) > 200 && Color.red(bitmap.getPixel(2, 10)) < 50);
        assertTrue(Color.red(bitmap.getPixel(37, 10)) > 200);
        byte[] broken = {1, 2, 3};
        // Bytes that do not decode come back as the very same array, checked by identity rather
        // than content.
        assertTrue(broken == Util.resizeJpeg(broken, 90));
    }

    @Test
    public void avatarAndCropFiles() throws Exception {
        // With true, the file goes in CAMERA_DIR, and its name ends in a number after the date and
        // time.
        String avatar = Util.createAvatarFile(true);
        assertEquals(new File(AvatarDirectories.CAMERA_DIR).getPath(), new File(avatar).getParent());
        assertTrue(new File(avatar).getName().matches("IMG_AVATAR_\\d{8}_\\d{6}_\\d+\\.jpg"));
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertEquals(new File(AvatarDirectories.TEMP_DIR).getPath(),
                new File(Util.saveBitmapToTemp(bitmap)).getParent());
        // A null bitmap saves nothing and gives null.
        assertNull(Util.saveBitmapToTemp(null));
        String crop = Util.saveCropBitmap("c1", bitmap);
        // The first save of id c1 goes to crop_cache under BASE_DIR as c1.png and is not empty.
        assertEquals(SizeManager.BASE_DIR + "/crop_cache/c1.png", crop);
        assertTrue(new File(crop).length() > 0);
        // A second save of the same id does not overwrite the first: it lands in
        // getExternalStorageDir() as the id plus 0, c10.png.
        assertEquals(Util.getExternalStorageDir() + "/c10.png", Util.saveCropBitmap("c1", bitmap));
        File taken = new File(Util.getExternalStorageDir() + "/c10.png");
        assertTrue(taken.delete() && taken.mkdir()); // a folder holds the second name: it can't be written
        assertNull(Util.saveCropBitmap("c1", bitmap));
    }
}
