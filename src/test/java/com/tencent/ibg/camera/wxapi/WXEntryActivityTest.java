/*
 * Sends WeChat intents to WXEntryActivity and checks that each one finishes it: a message request
 * opens the camera for image capture, whose shutter answers WeChat with the saved photo; a show
 * request starts nothing; a response only finishes. The request type, transaction and other fields
 * travel as WXAPIFactory extras, and the replies are collected in WXAPIFactory.sent.
 */
package com.tencent.ibg.camera.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.android.camera.CameraActivity;
import com.android.camera.CameraActivityTest;
import com.android.camera_sdk.ShadowJpegCamera;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.camera.R;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.zebra.logic.mgr.CameraResultManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * WeChat's requests open the camera, whose photo goes back to WeChat, or are described, and every
 * message finishes the entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WXEntryActivityTest {

    /**
     * Only create runs, so the activity must already be finishing from within onCreate.
     */
    private static WXEntryActivity receive(Intent intent) {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void requestsAndResponsesFinish() {
        Intent getMessage = new Intent().putExtra(WXAPIFactory.EXTRA_REQ_TYPE, 3)
                .putExtra(WXAPIFactory.EXTRA_TRANSACTION, "abc");
        // The first started activity is the camera, launched for image capture and marked with the
        // "weixin" platform extra.
        Intent camera = shadowOf(receive(getMessage)).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("weixin", camera.getStringExtra("platform"));
        // The launch also marks the application as started by a third party.
        assertTrue(((GalleryAppImpl) RuntimeEnvironment.getApplication()).isLaunchedFromThirdParty());
        // the shutter answers WeChat's request with the saved photo and finishes
        CameraActivityTest.addCameras();
        // Emptying the list first makes index 0 the response to this request.
        WXAPIFactory.sent.clear();
        CameraActivity activity = CameraActivityTest.start(camera).get();
        activity.findViewById(R.id.shutter_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, WXAPIFactory.sent.size());
        GetMessageFromWX.Resp resp = (GetMessageFromWX.Resp) WXAPIFactory.sent.get(0);
        assertEquals("abc", resp.transaction);
        // The reply carries the file path of the photo rather than its bytes.
        String path = ((WXImageObject) resp.message.mediaObject).imagePath;
        // The path is the same file as the result URI recorded by CameraResultManager.
        assertEquals(CameraResultManager.getInstance().resultUri.getPath(), path);
        // Decoding the file shows a real image was written there; its width is asserted exactly.
        assertEquals(960, BitmapFactory.decodeFile(path).getWidth());

        Intent showMessage = new Intent().putExtra(WXAPIFactory.EXTRA_REQ_TYPE, 4)
                .putExtra(WXAPIFactory.EXTRA_DESCRIPTION, "hello").putExtra(WXAPIFactory.EXTRA_EXT_INFO, "ext");
        // A show request is only described, so nothing else is started.
        assertNull(shadowOf(receive(showMessage)).getNextStartedActivity());

        // An intent carrying only a response error code also finishes the activity, which receive
        // asserts.
        receive(new Intent().putExtra(WXAPIFactory.EXTRA_RESP_ERR_CODE, -2));
    }
}
