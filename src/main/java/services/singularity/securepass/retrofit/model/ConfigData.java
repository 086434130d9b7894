package services.singularity.securepass.retrofit.model;

import b7.a_2;
import b7.c_2;

import java.io.Serializable;

/**
 * Every field is an object type that starts null, so any getter can return null and unboxing a
 * Long or Boolean result throws. No serialVersionUID is declared, so the JVM derives one from the
 * class shape; adding or removing a field makes older serialized copies fail to load.
 */
public class ConfigData implements Serializable
{

    @c_2("lk")
    @a_2
    private String lk;
    /**
     * This and the other key fields, along with masterPassword, go into any serialized copy
     * because the class is Serializable; keep them out of Logger output.
     */
    @c_2("keyOAC")
    @a_2
    private String keyOAC;
    @c_2("sk")
    @a_2
    private String sk;
    /**
     * This string begins with a capital K, while DeviceKey's counterpart uses
     * "keyAESCommunication"; keep each as it stands.
     */
    @c_2("KeyAESCommunication")
    @a_2
    private String keyAESCommunication;
    @c_2("keyAESUnlock")
    @a_2
    private String keyAESUnlock;
    @c_2("keyBaseUnlock")
    @a_2
    private String keyBaseUnlock;
    @c_2("masterPassword")
    @a_2
    private String masterPassword;
    @c_2("mk")
    @a_2
    private String mk;
    @c_2("name")
    @a_2
    private String name;
    @c_2("deviceId")
    @a_2
    private String deviceId;
    @c_2("type")
    @a_2
    private String type;

    @c_2("modified")
    @a_2
    private Long modified;
    /**
     * BAC, GOA, EA and the other flags are nullable Booleans; test them with Boolean.TRUE.equals
     * rather than unboxing.
     */
    @c_2("BAC")
    @a_2
    private Boolean bAC;
    @c_2("GOA")
    @a_2
    private Boolean gOA;
    @c_2("GOAD")
    @a_2
    private Long gOAD;
    @c_2("TSD")
    @a_2
    private Long tSD;
    @c_2("UFD")
    @a_2
    private Long uFD;
    @c_2("UD")
    @a_2
    private Long uD;
    @c_2("PSWD")
    @a_2
    private Long pSWD;
    @c_2("EA")
    @a_2
    private Boolean eA;
    @c_2("TSC")
    @a_2
    private Long tSC;
    /**
     * Nothing here checks minTemp against maxTemp or tempThreshold; values are stored exactly as
     * set.
     */
    @c_2("minTemp")
    @a_2
    private Long minTemp;
    @c_2("maxTemp")
    @a_2
    private Long maxTemp;
    /**
     * TZHour, TZMin and TZPolatiry are kept as three separate Longs; nothing in this class
     * combines them into one offset.
     */
    @c_2("TZHour")
    @a_2
    private Long tZHour;
    @c_2("TZMin")
    @a_2
    private Long tZMin;
    @c_2("TZPolatiry")
    @a_2
    private Long tZPolatiry;
    /**
     * BTS and BPS also exist in DeviceInfo, where they are primitives that default to false; here
     * they can be null.
     */
    @c_2("BTS")
    @a_2
    private Boolean bTS;
    @c_2("BPS")
    @a_2
    private Boolean bPS;
    @c_2("ESWD")
    @a_2
    private Long eSWD;
    @c_2("AITH")
    @a_2
    private Boolean aITH;
    @c_2("TSI")
    @a_2
    private Long tSI;
    @c_2("tempThreshold")
    @a_2
    private Long tempThreshold;

    public Boolean getAITH() {
        return aITH;
    }

    public Boolean getBAC() {
        return bAC;
    }

    public Boolean getBPS() {
        return bPS;
    }

    public Boolean getBTS() {
        return bTS;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Boolean getEA() {
        return eA;
    }

    public Long getESWD() {
        return eSWD;
    }

    public Boolean getGOA() {
        return gOA;
    }

    public Long getGOAD() {
        return gOAD;
    }

    public String getKeyAESCommunication() {
        return keyAESCommunication;
    }

    public String getKeyAESUnlock() {
        return keyAESUnlock;
    }

    public String getKeyBaseUnlock() {
        return keyBaseUnlock;
    }

    public String getKeyOAC() {
        return keyOAC;
    }

    public String getLk() {
        return lk;
    }

    public String getMasterPassword() {
        return masterPassword;
    }

    public Long getMaxTemp() {
        return maxTemp;
    }

    public Long getMinTemp() {
        return minTemp;
    }

    public String getMk() {
        return mk;
    }

    public Long getModified() {
        return modified;
    }

    public String getName() {
        return name;
    }

    public Long getPSWD() {
        return pSWD;
    }

    public String getSk() {
        return sk;
    }

    public Long getTSC() {
        return tSC;
    }

    public Long getTSD() {
        return tSD;
    }

    public Long getTSI() {
        return tSI;
    }

    public Long getTZHour() {
        return tZHour;
    }

    public Long getTZMin() {
        return tZMin;
    }

    public Long getTZPolatiry() {
        return tZPolatiry;
    }

    public Long getTempThreshold() {
        return tempThreshold;
    }

    public String getType() {
        return type;
    }

    public Long getUD() {
        return uD;
    }

    public Long getUFD() {
        return uFD;
    }

    public void setAITH(Boolean aITH) {
        this.aITH = aITH;
    }

    public void setBAC(Boolean bAC) {
        this.bAC = bAC;
    }

    public void setBPS(Boolean bPS) {
        this.bPS = bPS;
    }

    public void setBTS(Boolean bTS) {
        this.bTS = bTS;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEA(Boolean eA) {
        this.eA = eA;
    }

    public void setESWD(Long eSWD) {
        this.eSWD = eSWD;
    }

    public void setGOA(Boolean gOA) {
        this.gOA = gOA;
    }

    public void setGOAD(Long gOAD) {
        this.gOAD = gOAD;
    }

    public void setKeyAESCommunication(String keyAESCommunication) {
        this.keyAESCommunication = keyAESCommunication;
    }

    public void setKeyAESUnlock(String keyAESUnlock) {
        this.keyAESUnlock = keyAESUnlock;
    }

    public void setKeyBaseUnlock(String keyBaseUnlock) {
        this.keyBaseUnlock = keyBaseUnlock;
    }

    public void setKeyOAC(String keyOAC) {
        this.keyOAC = keyOAC;
    }

    public void setLk(String lk) {
        this.lk = lk;
    }

    public void setMasterPassword(String masterPassword) {
        this.masterPassword = masterPassword;
    }

    public void setMaxTemp(Long maxTemp) {
        this.maxTemp = maxTemp;
    }

    public void setMinTemp(Long minTemp) {
        this.minTemp = minTemp;
    }

    public void setMk(String mk) {
        this.mk = mk;
    }

    public void setModified(Long modified) {
        this.modified = modified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPSWD(Long pSWD) {
        this.pSWD = pSWD;
    }

    public void setSk(String sk) {
        this.sk = sk;
    }

    public void setTSC(Long tSC) {
        this.tSC = tSC;
    }

    public void setTSD(Long tSD) {
        this.tSD = tSD;
    }

    public void setTSI(Long tSI) {
        this.tSI = tSI;
    }

    public void setTZHour(Long tZHour) {
        this.tZHour = tZHour;
    }

    public void setTZMin(Long tZMin) {
        this.tZMin = tZMin;
    }

    public void setTZPolatiry(Long tZPolatiry) {
        this.tZPolatiry = tZPolatiry;
    }

    public void setTempThreshold(Long tempThreshold) {
        this.tempThreshold = tempThreshold;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUD(Long uD) {
        this.uD = uD;
    }

    public void setUFD(Long uFD) {
        this.uFD = uFD;
    }
}
