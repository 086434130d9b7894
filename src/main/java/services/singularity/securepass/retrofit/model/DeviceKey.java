package services.singularity.securepass.retrofit.model;

import b7.a_2;
import b7.c_2;

/**
 * Extends BaseResponse, so a key reply also carries success, error, code and the expiry flags.
 */
public class DeviceKey extends BaseResponse {
    @c_2("name")
    @a_2
    private String name;
    @c_2("lockType")
    @a_2
    private String lockType;
    @c_2("MAC")
    @a_2
    private String mAC;
    /**
     * These key fields are plain Strings; keep them out of Logger output.
     */
    @c_2("secretKey")
    @a_2
    private String secretKey;
    @c_2("lockKey")
    @a_2
    private String lockKey;
    @c_2("unlockKey")
    @a_2
    private String unlockKey;
    @c_2("keyAESCommunication")
    @a_2
    private String keyAESCommunication;
    /**
     * Integer, so it may be null, unlike the primitive cacheTill.
     */
    @c_2("timestamp")
    @a_2
    private Integer timestamp;

    /**
     * Starts at -1 so an unset value stays distinct from 0.
     */
    @c_2("cacheTill")
    @a_2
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
