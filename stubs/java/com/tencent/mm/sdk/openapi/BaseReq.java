/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which is not available here.
 * Written from WXEntryActivity's and CameraActivity's calls only. WeChat hands its messages over
 * in plain intent extras (see WXAPIFactory): a request type, or a response error code; what the
 * app sends back is kept in WXAPIFactory.sent.
 */
package com.tencent.mm.sdk.openapi;

/** A request from WeChat, of a command type (3: get a message, 4: show a message). */
public class BaseReq {
    /**
     * The SDK's BaseReq is abstract; here the constructor fixes the type.
     */
    private final int type;

    public BaseReq(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
