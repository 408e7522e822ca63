/*
 * Plain holder of public fields with no logic; stReqHeader nests one as its reqComm, which stays
 * null until assigned.
 */
package CommonClientInterface;

/**
 * The common part of every JCE request: which app and platform sent it, from which device.
 */
public class stReqComm {
    public int iAppId;
    public int iPlat;
    public String sAppVersion;
    public String sDeviceName;
    public String sOSVersion;
    public String sDeviceID;
}
