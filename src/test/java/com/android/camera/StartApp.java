/*
 * Runs the app end to end for a person to look at rather than to check much. It adds the cameras,
 * starts the launcher through CameraActivityTest.start and clicks the shutter once. It then prints
 * the photo's path and the path of a PNG screenshot of the window.
 */
package com.android.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.camera_sdk.ShadowJpegCamera;
import com.tencent.ibg.camera.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (README: mvn -q test -Dtest=StartApp): the launcher from the manifest through
 * GalleryAppImpl, one photo, and a screenshot in target/camera-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        CameraActivityTest.addCameras();
        CameraActivity activity = CameraActivityTest.start(null).get();
        activity.findViewById(R.id.shutter_button).performClick();
        File[] photos = new File(Storage.getFilePath("x")).getParentFile().listFiles();
        System.out.println("Photo saved to " + photos[0].getAbsolutePath());

        // Idled first, so posted UI work has run before the window is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // A relative path, so it lands under the folder the test runs from; the quality of 100 is
        // ignored for PNG.
        File png = new File("target/camera-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // compress returns false when it could not write, which fails the run.
        assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out));
        out.close();
        System.out.println("Screenshot written to " + png.getAbsolutePath());
    }
}
