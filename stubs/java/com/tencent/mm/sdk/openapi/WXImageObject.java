/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which is not available here.
 * Written from WXEntryActivity's and CameraActivity's calls only. WeChat hands its messages over
 * in plain intent extras (see WXAPIFactory): a request type, or a response error code; what the
 * app sends back is kept in WXAPIFactory.sent.
 */
package com.tencent.mm.sdk.openapi;

/** An image in a message, by the path of its file. */
public class WXImageObject {
    /**
     * The SDK's class also holds imageData and implements IMediaObject.
     */
    public String imagePath;
}
