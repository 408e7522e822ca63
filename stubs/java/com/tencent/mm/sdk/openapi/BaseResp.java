/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which is not available here.
 * Written from WXEntryActivity's and CameraActivity's calls only. WeChat hands its messages over
 * in plain intent extras (see WXAPIFactory): a request type, or a response error code; what the
 * app sends back is kept in WXAPIFactory.sent.
 */
package com.tencent.mm.sdk.openapi;

/** WeChat's answer to something the app sent; errCode 0 is success. */
public class BaseResp {
    /**
     * Lacks the SDK's errStr, transaction and openId fields.
     */
    public int errCode;

    public BaseResp(int errCode) {
        this.errCode = errCode;
    }
}
