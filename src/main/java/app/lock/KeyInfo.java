/*
 * Mutable holder of public fields that the caller fills and the code configuring a SPAC lock
 * reads; it has no methods and checks nothing. Only blenamePrefix has a default, and every other
 * field starts as null, 0 or false until set. Each apply flag pairs with the field declared right
 * after it. The temperature values come in two sets, and each F-suffixed value has its own flag.
 */
package app.lock;

/**
 * The configuration written to a SPAC lock: its keys, master password, time zone, flags and
 * timings. A value marked by an apply flag is written only while that flag is set.
 */
public class KeyInfo {
    /** The prefix of the lock's advertised name. */
    public String blenamePrefix = "SPAC";
    public String masterPassword;
    public String keyBaseUnlock;
    public String keyAESCommunication;
    public String keyAESUnlock;
    public String keyOAC;
    public long tzPolarity;
    public long tzHour;
    public long tzMin;
    public boolean bac;
    public boolean bts;
    public boolean aith;
    public boolean bps;
    public boolean ea;
    public boolean goa;
    public long goad;
    public long ud;
    public long ufd;
    public long tsd;
    public long tsc;
    public long tsi;
    public long pswd;
    public long eswd;
    public long minTemp;
    public long maxTemp;
    public long tempThreshold;
    public boolean applyRestartPassword;
    public String restartPassword;
    public boolean applyKeyAESCommunicationESP;
    public String keyAESCommunicationESP;
    public boolean applyPtd;
    public boolean ptd;
    public boolean applyLrd;
    public long lrd;
    public boolean applyMinTempF;
    public long minTempF;
    public boolean applyMaxTempF;
    public long maxTempF;
    public boolean applyTempThresholdF;
    public long tempThresholdF;
}
