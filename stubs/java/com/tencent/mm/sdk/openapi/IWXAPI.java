/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which is not available here.
 * Written from WXEntryActivity's and CameraActivity's calls only. WeChat hands its messages over
 * in plain intent extras (see WXAPIFactory): a request type, or a response error code; what the
 * app sends back is kept in WXAPIFactory.sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** The app's link to WeChat. */
public interface IWXAPI {
    /** Turns a WeChat intent into a request or response for the handler; false when it holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    /** Sends the app's answer to a WeChat request; true when it was sent. */
    boolean sendResp(BaseResp resp);
}
