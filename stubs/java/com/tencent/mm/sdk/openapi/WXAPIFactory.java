/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which is not available here.
 * Written from WXEntryActivity's and CameraActivity's calls only. WeChat hands its messages over
 * in plain intent extras (see WXAPIFactory): a request type, or a response error code; what the
 * app sends back is kept in WXAPIFactory.sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** Makes the app's link to WeChat, which reads WeChat's intents in their plain extras form. */
public class WXAPIFactory {
    /** Request command type in the intent. */
    public static final String EXTRA_REQ_TYPE = "_wx_req_type";
    /** Response error code in the intent. */
    public static final String EXTRA_RESP_ERR_CODE = "_wx_resp_err_code";
    /** The message of a show-message request. */
    public static final String EXTRA_DESCRIPTION = "_wx_message_description";
    public static final String EXTRA_EXT_INFO = "_wx_appextend_extinfo";
    public static final String EXTRA_FILE_PATH = "_wx_appextend_filepath";
    /** The transaction of a request, which its response carries back. */
    public static final String EXTRA_TRANSACTION = "_wx_transaction";
    public static final int TYPE_GET_MESSAGE = 3;
    public static final int TYPE_SHOW_MESSAGE = 4;
    /** The responses sent to WeChat, which is not here to take them, oldest first. */
    public static final List<BaseResp> sent = new ArrayList<BaseResp>();

    /**
     * appId and checkSignature are ignored. Unlike the SDK, no app is registered and no signature
     * is checked, so any intent carrying these extras is handled.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null) {
                    return false;
                }
                if (intent.hasExtra(EXTRA_RESP_ERR_CODE)) {
                    handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_RESP_ERR_CODE, 0)));
                    return true;
                }
                if (!intent.hasExtra(EXTRA_REQ_TYPE)) {
                    return false;
                }
                int type = intent.getIntExtra(EXTRA_REQ_TYPE, 0);
                if (type == TYPE_SHOW_MESSAGE) {
                    WXAppExtendObject ext = new WXAppExtendObject();
                    ext.extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
                    ext.filePath = intent.getStringExtra(EXTRA_FILE_PATH);
                    WXMediaMessage message = new WXMediaMessage();
                    message.description = intent.getStringExtra(EXTRA_DESCRIPTION);
                    message.mediaObject = ext;
                    handler.onReq(new ShowMessageFromWX.Req(message));
                } else {
                    handler.onReq(new BaseReq(type));
                }
                return true;
            }

            @Override
            public boolean sendResp(BaseResp resp) {
                // The SDK delivers the response to the WeChat app; this only appends it to sent
                // and always returns true.
                sent.add(resp);
                return true;
            }
        };
    }
}
