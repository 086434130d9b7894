/*
 * Gson model of a key reply for one lock: the BaseResponse status fields plus name, lock type,
 * MAC, several key strings, a timestamp and a cacheTill value. It has only plain accessors;
 * nothing here checks or decodes the strings.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Extends BaseResponse but, unlike the sibling models, does not implement Serializable.
 */
public class DeviceKey extends BaseResponse {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("lockType")
    @Expose
    private String lockType;
    @SerializedName("MAC")
    @Expose
    private String mAC;
    @SerializedName("secretKey")
    @Expose
    private String secretKey;
    @SerializedName("lockKey")
    @Expose
    private String lockKey;
    @SerializedName("unlockKey")
    @Expose
    private String unlockKey;
    /**
     * Keyed as keyAESCommunication with a lower-case k, while ConfigData reads
     * KeyAESCommunication, so the same JSON key cannot fill both.
     */
    @SerializedName("keyAESCommunication")
    @Expose
    private String keyAESCommunication;
    /**
     * An Integer, so a JSON value above 2147483647, such as 3000000000, fails the parse instead of
     * being stored.
     */
    @SerializedName("timestamp")
    @Expose
    private Integer timestamp;

    /**
     * A primitive long, so -1 remains when the key is absent or null, and callers see -1 rather
     * than null.
     */
    @SerializedName("cacheTill")
    @Expose
    private long cacheTill = -1;

    public long getCacheTill() {
        return cacheTill;
    }

    public String getKeyAESCommunication() {
        return keyAESCommunication;
    }

    public String getLockKey() {
        return lockKey;
    }

    public String getLockType() {
        return lockType;
    }

    public String getMAC() {
        return mAC;
    }

    public String getName() {
        return name;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public Integer getTimestamp() {
        return timestamp;
    }

    public String getUnlockKey() {
        return unlockKey;
    }

    public void setCacheTill(long cacheTill) {
        this.cacheTill = cacheTill;
    }

    public void setKeyAESCommunication(String keyAESCommunication) {
        this.keyAESCommunication = keyAESCommunication;
    }

    public void setLockKey(String lockKey) {
        this.lockKey = lockKey;
    }

    public void setLockType(String lockType) {
        this.lockType = lockType;
    }

    public void setMAC(String mAC) {
        this.mAC = mAC;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }

    public void setUnlockKey(String unlockKey) {
        this.unlockKey = unlockKey;
    }
}
