/*
 * Checks JceUtils: the request header it fills from its arguments and from Build values, the URL
 * it joins under AddressUtil.JCE_COMMON_URL, and the decoding of a key=value packet. The second
 * test empties the Build fields through ShadowBuild to show the "-1" substitution.
 */
package com.tencent.zebra.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import CommonClientInterface.stReqComm;
import CommonClientInterface.stReqHeader;

import android.os.Build;

import com.qq.jce.wup.UniPacket;
import com.tencent.zebra.util.AddressUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class JceUtilsTest {

    @Test
    public void buildsHeaderUrlAndDecodesPacket() {
        stReqHeader header = JceUtils.buildHeader("api", "cmd", "2.1", "token");
        stReqComm comm = header.reqComm;
        assertEquals("api", header.sApply);
        assertEquals("cmd", header.sCmd);
        // buildHeader fixes iAppId at 1005 and iPlat at 1; neither comes from the arguments.
        assertEquals(1005, comm.iAppId);
        assertEquals(1, comm.iPlat);
        assertEquals("2.1", comm.sAppVersion);
        assertEquals(Build.MODEL, comm.sDeviceName);
        assertEquals(Build.VERSION.RELEASE, comm.sOSVersion);
        assertEquals("token", comm.sDeviceID);

        // The test requires the common URL to point at 127.0.0.1.
        assertTrue(AddressUtil.JCE_COMMON_URL.startsWith("http://127.0.0.1"));
        assertEquals(AddressUtil.JCE_COMMON_URL + "/api/cmd", JceUtils.buildUrl("api", "cmd"));

        // The packet is UTF-8 text of key=value lines; a non-ASCII value must survive decoding,
        // and an unknown key reads as null.
        UniPacket packet = JceUtils.decodePacket("city=北京\nret=0\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("北京", packet.get("city"));
        assertEquals("0", packet.get("ret"));
        assertNull(packet.get("missing"));
    }

    @Test
    public void emptyDeviceFieldsBecomeMinusOne() {
        ShadowBuild.setModel("");
        ShadowBuild.setVersionRelease("");
        // An empty device ID and empty Build values become "-1", while a null app version becomes
        // the string "null".
        stReqComm comm = JceUtils.buildHeader("api", "cmd", null, "").reqComm;
        assertEquals("-1", comm.sDeviceName);
        assertEquals("-1", comm.sOSVersion);
        assertEquals("-1", comm.sDeviceID);
        assertEquals("null", comm.sAppVersion);
    }
}
