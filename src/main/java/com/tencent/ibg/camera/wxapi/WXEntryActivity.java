/*
 * Entry activity for callbacks from the WX SDK: each incoming intent, at creation or through
 * onNewIntent, goes to handleIntent, which calls back onReq or onResp on this activity. A type 3
 * request starts CameraActivity in image-capture mode, a type 4 request is read from its message
 * and the activity closes, and every response closes it.
 */
package com.tencent.ibg.camera.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.android.camera.CameraActivity;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent is needed because openCameraFromWeixin copies extras from getIntent, which
        // would otherwise still return the first intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

        switch (req.getType()) {
        case 3: // 微信请求获取消息
            openCameraFromWeixin();
            break;
        case 4: // 微信请求显示消息
            describeMessage((ShowMessageFromWX.Req) req);
            break;
        default:
            break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
        default:
            finish();
            break;
        }
    }

    private void openCameraFromWeixin() {
        GalleryAppImpl app = (GalleryAppImpl) getApplicationContext();
        // The application context must be a GalleryAppImpl or this cast throws; the flag marks the
        // launch as coming from a third party.
        app.setLaunchedFromThirdParty(true);
        Intent intent = new Intent(this, CameraActivity.class);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // All extras of the current request intent are forwarded to the camera, plus a platform
        // extra set to weixin.
        intent.putExtras(getIntent());
        intent.putExtra("platform", "weixin");
        startActivity(intent);
        finish();
    }

    private void describeMessage(ShowMessageFromWX.Req req) {

        // 从Req里获取消息内容和extInfo
        WXMediaMessage msg = req.message;
        // The cast expects the message to carry a WXAppExtendObject; any other media object throws
        // ClassCastException here.
        WXAppExtendObject ext = (WXAppExtendObject) msg.mediaObject;

        StringBuffer msgContentSb = new StringBuffer();
        msgContentSb.append("description: ").append(msg.description).append("\n").append("extInfo: ").append(ext.extInfo).append("\n").append("filePath: ").append(ext.filePath);

        finish();

    }

}
