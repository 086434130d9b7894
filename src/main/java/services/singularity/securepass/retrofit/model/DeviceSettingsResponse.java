/*
 * Holds a device's settings as Gson reads them from a JSON response, on top of whatever
 * BaseResponse carries. Each private field is bound to one JSON key by @SerializedName, and
 * @Expose marks it for Gson instances that only handle exposed fields. The paired getters and
 * setters only read and write those fields, with no checks or conversion. Every field is a wrapper
 * type or a String, so a key missing from the JSON leaves its field null and its getter returns
 * null.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Unboxing a Boolean or Integer getter result straight into a primitive throws
 * NullPointerException when the key was absent, so callers need a null check or a default of their
 * own.
 */
public class DeviceSettingsResponse extends BaseResponse implements Serializable {
    @SerializedName("AITH")
    @Expose
    private Boolean aith;
    @SerializedName("BAC")
    @Expose
    private Boolean bac;
    @SerializedName("BPS")
    @Expose
    private Boolean bps;
    @SerializedName("BTS")
    @Expose
    private Boolean bts;
    /**
     * Read as an Integer, so a JSON number with a fractional part or outside int range makes Gson
     * fail the parse instead of truncating, e.g. 12 parses but 12.5 does not.
     */
    @SerializedName("customDeviceId")
    @Expose
    private Integer customDeviceId;
    @SerializedName("EA")
    @Expose
    private Boolean ea;
    @SerializedName("ESWD")
    @Expose
    private Integer eswd;

    @SerializedName("GOA")
    @Expose
    private Boolean goa;
    @SerializedName("GOAD")
    @Expose
    private Integer goad;
    /**
     * This key starts with a capital K while the neighbouring key fields start lower case; the
     * Java names hide that, so the annotation spelling is what has to match the incoming JSON.
     */
    @SerializedName("KeyAESCommunication")
    @Expose
    private String keyAESCommunication;
    @SerializedName("keyAESCommunicationESP")
    @Expose
    private String keyAESCommunicationESP;
    @SerializedName("keyAESUnlock")
    @Expose
    private String keyAESUnlock;
    @SerializedName("keyBaseUnlock")
    @Expose
    private String keyBaseUnlock;
    @SerializedName("keyOAC")
    @Expose
    private String keyOAC;
    @SerializedName("lk")
    @Expose
    private String lk;
    @SerializedName("LRD")
    @Expose
    private Integer lrd;
    @SerializedName("MAC")
    @Expose
    private String mac;
    /**
     * No field here is transient, so Java serialization of the object writes this value and the
     * key strings above along with every other field.
     */
    @SerializedName("masterPassword")
    @Expose
    private String masterPassword;
    /**
     * Each temperature value and its F-suffixed counterpart are separate JSON keys read
     * independently; the class never derives one from the other, so they hold whatever the JSON
     * sent, even if the two disagree.
     */
    @SerializedName("maxTemp")
    @Expose
    private Integer maxTemp;
    @SerializedName("maxTempF")
    @Expose
    private Integer maxTempF;
    @SerializedName("minTemp")
    @Expose
    private Integer minTemp;
    @SerializedName("minTempF")
    @Expose
    private Integer minTempF;
    @SerializedName("mk")
    @Expose
    private String mk;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("PSWD")
    @Expose
    private Integer pswd;
    @SerializedName("PTD")
    @Expose
    private Boolean ptd;

    @SerializedName("restartPassword")
    @Expose
    private String restartPassword;
    @SerializedName("sk")
    @Expose
    private String sk;

    /**
     * Hour, minute and the TZPolatiry value arrive as three separate integers; nothing here
     * combines them into one offset, and any of the three may be null on its own.
     */
    @SerializedName("TZHour")
    @Expose
    private Integer tZHour;
    @SerializedName("TZMin")
    @Expose
    private Integer tZMin;

    @SerializedName("TZPolatiry")
    @Expose
    private Integer tZPolatiry;

    @SerializedName("tempThreshold")
    @Expose
    private Integer tempThreshold;
    @SerializedName("tempThresholdF")
    @Expose
    private Integer tempThresholdF;
    @SerializedName("TSC")
    @Expose
    private Integer tsc;
    @SerializedName("TSD")
    @Expose
    private Integer tsd;
    @SerializedName("TSI")
    @Expose
    private Integer tsi;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("UD")
    @Expose
    private Integer ud;
    @SerializedName("UFD")
    @Expose
    private Integer ufd;
    @SerializedName("WDT")
    @Expose
    private Integer wdt;

    /**
     * Getters return the stored references, so a Boolean getter yields null, not false, for an
     * absent key; Boolean.TRUE.equals(getAith()) treats a missing value as false without risking
     * an unboxing exception.
     */
    public Boolean getAith() {
        return aith;
    }

    public Boolean getBac() {
        return bac;
    }

    public Boolean getBps() {
        return bps;
    }

    public Boolean getBts() {
        return bts;
    }

    public Integer getCustomDeviceId() {
        return customDeviceId;
    }

    public Boolean getEa() {
        return ea;
    }

    public Integer getEswd() {
        return eswd;
    }

    public Boolean getGoa() {
        return goa;
    }

    public Integer getGoad() {
        return goad;
    }

    public String getKeyAESCommunication() {
        return keyAESCommunication;
    }

    public String getKeyAESCommunicationESP() {
        return keyAESCommunicationESP;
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

    public Integer getLrd() {
        return lrd;
    }

    public String getMac() {
        return mac;
    }

    public String getMasterPassword() {
        return masterPassword;
    }

    public Integer getMaxTemp() {
        return maxTemp;
    }

    public Integer getMaxTempF() {
        return maxTempF;
    }

    public Integer getMinTemp() {
        return minTemp;
    }

    public Integer getMinTempF() {
        return minTempF;
    }

    public String getMk() {
        return mk;
    }

    public String getName() {
        return name;
    }

    public Integer getPswd() {
        return pswd;
    }

    public Boolean getPtd() {
        return ptd;
    }

    public String getRestartPassword() {
        return restartPassword;
    }

    public String getSk() {
        return sk;
    }

    public Integer getTZHour() {
        return tZHour;
    }

    public Integer getTZMin() {
        return tZMin;
    }

    public Integer getTZPolatiry() {
        return tZPolatiry;
    }

    public Integer getTempThreshold() {
        return tempThreshold;
    }

    public Integer getTempThresholdF() {
        return tempThresholdF;
    }

    public Integer getTsc() {
        return tsc;
    }

    public Integer getTsd() {
        return tsd;
    }

    public Integer getTsi() {
        return tsi;
    }

    public String getType() {
        return type;
    }

    public Integer getUd() {
        return ud;
    }

    public Integer getUfd() {
        return ufd;
    }

    public Integer getWdt() {
        return wdt;
    }

    /**
     * Setters assign without validation and let code build or adjust a settings object by hand;
     * when such an object is turned back into JSON by Gson, fields left null are omitted by
     * default unless serializeNulls is enabled.
     */
    public void setAith(Boolean aith) {
        this.aith = aith;
    }

    public void setBac(Boolean bac) {
        this.bac = bac;
    }

    public void setBps(Boolean bps) {
        this.bps = bps;
    }

    public void setBts(Boolean bts) {
        this.bts = bts;
    }

    public void setCustomDeviceId(Integer customDeviceId) {
        this.customDeviceId = customDeviceId;
    }

    public void setEa(Boolean ea) {
        this.ea = ea;
    }

    public void setEswd(Integer eswd) {
        this.eswd = eswd;
    }

    public void setGoa(Boolean goa) {
        this.goa = goa;
    }

    public void setGoad(Integer goad) {
        this.goad = goad;
    }

    public void setKeyAESCommunication(String keyAESCommunication) {
        this.keyAESCommunication = keyAESCommunication;
    }

    public void setKeyAESCommunicationESP(String keyAESCommunicationESP) {
        this.keyAESCommunicationESP = keyAESCommunicationESP;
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

    public void setLrd(Integer lrd) {
        this.lrd = lrd;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMasterPassword(String masterPassword) {
        this.masterPassword = masterPassword;
    }

    public void setMaxTemp(Integer maxTemp) {
        this.maxTemp = maxTemp;
    }

    public void setMaxTempF(Integer maxTempF) {
        this.maxTempF = maxTempF;
    }

    public void setMinTemp(Integer minTemp) {
        this.minTemp = minTemp;
    }

    public void setMinTempF(Integer minTempF) {
        this.minTempF = minTempF;
    }

    public void setMk(String mk) {
        this.mk = mk;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPswd(Integer pswd) {
        this.pswd = pswd;
    }

    public void setPtd(Boolean ptd) {
        this.ptd = ptd;
    }

    public void setRestartPassword(String restartPassword) {
        this.restartPassword = restartPassword;
    }

    public void setSk(String sk) {
        this.sk = sk;
    }

    public void setTZHour(Integer tZHour) {
        this.tZHour = tZHour;
    }

    public void setTZMin(Integer tZMin) {
        this.tZMin = tZMin;
    }

    public void setTZPolatiry(Integer tZPolatiry) {
        this.tZPolatiry = tZPolatiry;
    }

    public void setTempThreshold(Integer tempThreshold) {
        this.tempThreshold = tempThreshold;
    }

    public void setTempThresholdF(Integer tempThresholdF) {
        this.tempThresholdF = tempThresholdF;
    }

    public void setTsc(Integer tsc) {
        this.tsc = tsc;
    }

    public void setTsd(Integer tsd) {
        this.tsd = tsd;
    }

    public void setTsi(Integer tsi) {
        this.tsi = tsi;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUd(Integer ud) {
        this.ud = ud;
    }

    public void setUfd(Integer ufd) {
        this.ufd = ufd;
    }

    public void setWdt(Integer wdt) {
        this.wdt = wdt;
    }
}
