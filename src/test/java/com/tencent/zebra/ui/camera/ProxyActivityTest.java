/*
 * Drives another app's image-capture request through ProxyActivity into CameraActivity and back,
 * once with a shot and once with a cancel. startCamera reads the intent the proxy started, stops
 * the proxy and launches the camera with that intent. backToProxy restarts the proxy, which by
 * then must be finishing with a result for the caller. The two helpers are called in that order on
 * one controller, once per capture.
 */
package com.tencent.zebra.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import com.android.camera.CameraActivity;
import com.android.camera.CameraActivityTest;
import com.android.camera_sdk.ShadowJpegCamera;
import com.tencent.ibg.camera.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Another app asks for a photo through ProxyActivity and gets it back, or a cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProxyActivityTest {

    @Test
    public void captureReturnsThePhotoOrCancel() {
        // Runs before any activity is built, since CameraActivity is started later from the
        // proxy's intent.
        CameraActivityTest.addCameras();
        // The uid, sid, version and topic extras are sent only so the result intent can be checked
        // to carry each one back unchanged.
        Intent request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra("uid", "u1").putExtra("sid", "s1")
                .putExtra("version", "v1").putExtra("topic", "t1");
        // the manifest hands another app's capture to ProxyActivity
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(request, 0);
        assertEquals(ProxyActivity.class.getName(), target.activityInfo.name);

        ActivityController<ProxyActivity> proxy = Robolectric.buildActivity(ProxyActivity.class, request).setup();
        // The first run takes the shutter path, and the camera must finish on its own once the
        // shot is taken.
        CameraActivity camera = startCamera(proxy);
        camera.findViewById(R.id.shutter_button).performClick();
        assertTrue(camera.isFinishing());
        ShadowActivity result = backToProxy(proxy);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        Intent data = result.getResultIntent();
        // The photo path comes back twice, as the first entry of the "output" string array and as
        // the data URI's path; both must agree and the file must be non-empty.
        String path = data.getStringArrayExtra("output")[0];
        assertTrue(new File(path).length() > 0);
        assertEquals(path, data.getData().getPath());
        assertEquals("u1", data.getStringExtra("uid"));
        assertEquals("s1", data.getStringExtra("sid"));
        assertEquals("v1", data.getStringExtra("version"));
        assertEquals("t1", data.getStringExtra("topic"));

        // The first proxy has already finished, so the cancel path needs a fresh one built from
        // the same request.
        proxy = Robolectric.buildActivity(ProxyActivity.class, request).setup();
        camera = startCamera(proxy);
        // A back press with no shot taken must reach the caller as RESULT_CANCELED.
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, backToProxy(proxy).getResultCode());
    }

    /**
     * Checks that the proxy re-sent the capture action to CameraActivity, then pauses and stops
     * the proxy as if the camera covered it, and starts the camera with that exact intent.
     */
    private static CameraActivity startCamera(ActivityController<ProxyActivity> proxy) {
        Intent relaunch = shadowOf(proxy.get()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, relaunch.getAction());
        proxy.pause().stop();
        return CameraActivityTest.start(relaunch).get();
    }

    /**
     * Brings the proxy back once the camera has finished; its shadow then exposes the result code
     * and intent it set.
     */
    private static ShadowActivity backToProxy(ActivityController<ProxyActivity> proxy) {
        proxy.restart().resume();
        assertTrue(proxy.get().isFinishing());
        return shadowOf(proxy.get());
    }
}
