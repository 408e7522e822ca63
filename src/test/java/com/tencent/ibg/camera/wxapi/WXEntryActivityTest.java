package com.tencent.ibg.camera.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;

import com.android.camera.CameraActivity;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat's requests open the camera or are described, and every message finishes the entry. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private static WXEntryActivity receive(Intent intent) {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void requestsAndResponsesFinish() {
        Intent getMessage = new Intent().putExtra(WXAPIFactory.EXTRA_REQ_TYPE, 3).putExtra("_wx_token", "abc");
        Intent camera = shadowOf(receive(getMessage)).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("weixin", camera.getStringExtra("platform"));
        assertEquals("abc", camera.getStringExtra("_wx_token"));
        assertTrue(((GalleryAppImpl) RuntimeEnvironment.getApplication()).isLaunchedFromThirdParty());

        Intent showMessage = new Intent().putExtra(WXAPIFactory.EXTRA_REQ_TYPE, 4)
                .putExtra(WXAPIFactory.EXTRA_DESCRIPTION, "hello").putExtra(WXAPIFactory.EXTRA_EXT_INFO, "ext");
        assertNull(shadowOf(receive(showMessage)).getNextStartedActivity());

        receive(new Intent().putExtra(WXAPIFactory.EXTRA_RESP_ERR_CODE, -2));
    }
}
