/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which is not available here.
 * Written from WXEntryActivity's calls only. WeChat hands its messages over in plain intent
 * extras (see WXAPIFactory): a request type, or a response error code.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** The app's link to WeChat. */
public interface IWXAPI {
    /** Turns a WeChat intent into a request or response for the handler; false when it holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
