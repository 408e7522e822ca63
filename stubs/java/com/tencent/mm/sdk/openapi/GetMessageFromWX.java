/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which is not available here.
 * Written from WXEntryActivity's and CameraActivity's calls only. WeChat hands its messages over
 * in plain intent extras (see WXAPIFactory): a request type, or a response error code; what the
 * app sends back is kept in WXAPIFactory.sent.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/** WeChat asks the app for a message, and the app answers with one. */
public class GetMessageFromWX {

    public static class Req extends BaseReq {
        /**
         * In the SDK, transaction is a BaseReq field that every request inherits; here only this
         * Req declares it.
         */
        public String transaction;

        /** The request as WeChat's intent extras carry it. */
        public Req(Bundle extras) {
            super(WXAPIFactory.TYPE_GET_MESSAGE);
            transaction = extras.getString(WXAPIFactory.EXTRA_TRANSACTION);
        }
    }

    public static class Resp extends BaseResp {
        /** The request this answers. */
        public String transaction;
        public WXMediaMessage message;

        public Resp() {
            super(0);
        }
    }
}
