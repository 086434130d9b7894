/*
 * Gson model of a configuration payload carried inside a command. It holds the identity fields
 * name, deviceId and type, several key strings, a master password, a modified value, and a set of
 * numeric and flag settings under short upper-case JSON keys. Every field is a Boolean, Long or
 * String wrapper with no initializer, so any key missing from the JSON leaves that field null. The
 * class only stores and returns values; it performs no validation or conversion.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID the serialized form's identifier is computed from the class
 * structure, so adding or removing a field makes earlier serialized copies unreadable.
 */
public class ConfigData implements Serializable
{

    @SerializedName("lk")
    @Expose
    private String lk;
    @SerializedName("keyOAC")
    @Expose
    private String keyOAC;
    @SerializedName("sk")
    @Expose
    private String sk;
    /**
     * This JSON key begins with a capital K, unlike keyAESUnlock and keyBaseUnlock below; Gson
     * matches keys exactly, so a reply spelling it keyAESCommunication leaves this field null.
     */
    @SerializedName("KeyAESCommunication")
    @Expose
    private String keyAESCommunication;
    @SerializedName("keyAESUnlock")
    @Expose
    private String keyAESUnlock;
    @SerializedName("keyBaseUnlock")
    @Expose
    private String keyBaseUnlock;
    @SerializedName("masterPassword")
    @Expose
    private String masterPassword;
    @SerializedName("mk")
    @Expose
    private String mk;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("deviceId")
    @Expose
    private String deviceId;
    @SerializedName("type")
    @Expose
    private String type;

    /**
     * Gson reads a JSON integer straight into this Long; a fractional value such as 1.5 makes the
     * parse fail with an exception.
     */
    @SerializedName("modified")
    @Expose
    private Long modified;
    /**
     * Boolean settings like this one hold true, false or null; unboxing a null one, for example in
     * an if condition, throws NullPointerException.
     */
    @SerializedName("BAC")
    @Expose
    private Boolean bAC;
    @SerializedName("GOA")
    @Expose
    private Boolean gOA;
    @SerializedName("GOAD")
    @Expose
    private Long gOAD;
    @SerializedName("TSD")
    @Expose
    private Long tSD;
    @SerializedName("UFD")
    @Expose
    private Long uFD;
    @SerializedName("UD")
    @Expose
    private Long uD;
    @SerializedName("PSWD")
    @Expose
    private Long pSWD;
    @SerializedName("EA")
    @Expose
    private Boolean eA;
    @SerializedName("TSC")
    @Expose
    private Long tSC;
    @SerializedName("minTemp")
    @Expose
    private Long minTemp;
    /**
     * minTemp and maxTemp are stored as sent; nothing checks that the minimum does not exceed the
     * maximum.
     */
    @SerializedName("maxTemp")
    @Expose
    private Long maxTemp;
    /**
     * TZHour, TZMin and TZPolatiry arrive as three separate Longs; none is range-checked or
     * combined with the others here.
     */
    @SerializedName("TZHour")
    @Expose
    private Long tZHour;
    @SerializedName("TZMin")
    @Expose
    private Long tZMin;
    /**
     * The key TZPolatiry is used exactly as spelled; a reply that spells it any other way leaves
     * this field null.
     */
    @SerializedName("TZPolatiry")
    @Expose
    private Long tZPolatiry;
    @SerializedName("BTS")
    @Expose
    private Boolean bTS;
    @SerializedName("BPS")
    @Expose
    private Boolean bPS;
    @SerializedName("ESWD")
    @Expose
    private Long eSWD;
    @SerializedName("AITH")
    @Expose
    private Boolean aITH;
    @SerializedName("TSI")
    @Expose
    private Long tSI;
    /**
     * tempThreshold is another unchecked Long; no relation to minTemp or maxTemp is enforced here.
     */
    @SerializedName("tempThreshold")
    @Expose
    private Long tempThreshold;

    /**
     * Getters hand back the wrapper values unchanged, so every Boolean and Long getter can return
     * null.
     */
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

    /**
     * Setters store values without checks; when Gson writes this object with default settings,
     * fields left null are omitted from the JSON rather than sent as null.
     */
    public void setUD(Long uD) {
        this.uD = uD;
    }

    public void setUFD(Long uFD) {
        this.uFD = uFD;
    }
}
