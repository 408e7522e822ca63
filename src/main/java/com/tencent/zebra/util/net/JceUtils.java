/*
 * Helpers for a request/response exchange built on stReqHeader and UniPacket. One fills a request
 * header with app, platform, device and OS details. Another forms the endpoint URL from
 * AddressUtil.JCE_COMMON_URL plus the API and method names. A third decodes received bytes into a
 * UniPacket using UTF-8.
 */
package com.tencent.zebra.util.net;

import CommonClientInterface.stReqComm;
import CommonClientInterface.stReqHeader;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.qq.jce.wup.UniPacket;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.log.Logger;

public final class JceUtils {

    public static stReqHeader buildHeader(String apiName, String methodName, String version, String pushToken) {
        stReqHeader header = new stReqHeader();
        try {
            stReqComm reqComm = new stReqComm();
            // Fixed app and platform identifiers, the same for every header.
            reqComm.iAppId = 1005;
            reqComm.iPlat = 1;
            // String.valueOf turns a null version into the text "null" rather than failing.
            reqComm.sAppVersion = String.valueOf(version);
            // An empty or null device model, OS release or push token is sent as "-1".
            reqComm.sDeviceName = TextUtils.isEmpty(Build.MODEL) ? "-1" : Build.MODEL;
            reqComm.sOSVersion = TextUtils.isEmpty(Build.VERSION.RELEASE) ? "-1" : Build.VERSION.RELEASE;
            reqComm.sDeviceID = TextUtils.isEmpty(pushToken) ? "-1": pushToken;
            header.reqComm = reqComm;
            header.sApply = apiName;
            header.sCmd = methodName;
        }catch (Exception e){
            // A failure is only logged, so callers may receive a header without reqComm or the
            // command fields set.
            Logger.log("JceUtils", "buildHeader got error. ", e);
        }
        return header;
    }

    public static String buildUrl(String apiName, String methodName){
        Log.d("JceDebug", "apply: " + AddressUtil.JCE_COMMON_URL + "/" + apiName + "; cmd: " + methodName);
        // e.g. apiName "a" and methodName "b" give JCE_COMMON_URL + "/a/b"; the debug log above
        // uses a different format.
        return AddressUtil.JCE_COMMON_URL + "/" + apiName + "/" + methodName;
    }

    public static UniPacket decodePacket(byte[] datas){
        UniPacket packet = new UniPacket();
        // The encoding name is set before decode so that string fields are read as UTF-8.
        packet.setEncodeName("UTF-8");
        packet.decode(datas);
        return packet;
    }
}
