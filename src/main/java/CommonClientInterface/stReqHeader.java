/*
 * Plain holder of public fields with no logic; reqComm, sApply and sCmd are all null until
 * assigned.
 */
package CommonClientInterface;

/**
 * Header of a JCE request: the common part and the api (sApply) and method (sCmd) called.
 */
public class stReqHeader {
    public stReqComm reqComm;
    public String sApply;
    public String sCmd;
}
