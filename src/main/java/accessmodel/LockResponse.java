/*
 * Gson model of a lock-key reply. The JSON keys and field names differ: lockKey fills lockData,
 * secretKey fills lockKey, keyAESCommunication fills deviceKey and unlockKey fills deviceData.
 * Always read these through the getters and not by JSON key.
 */
package accessmodel;

import com.google.gson.annotations.SerializedName;

/**
 * A lock's keys for the user, as the server hands them out.
 * NORMAL: lockData is the lock's AES key and lockKey the user's secret.
 * PLATFORM: lockData is the platform lock's data.
 * SPAC: deviceKey is the communication key and deviceData the unlock key in hex.
 */
public class LockResponse {
    @SerializedName("lockType")
    private String lockType;

    @SerializedName("name")
    private String deviceName;

    @SerializedName("MAC")
    private String deviceAddress;

    @SerializedName("lockKey")
    private String lockData;

    @SerializedName("secretKey")
    private String lockKey;

    @SerializedName("keyAESCommunication")
    private String deviceKey;

    @SerializedName("unlockKey")
    private String deviceData;

    /**
     * The field is a primitive long, so a reply without cacheTill gives 0 rather than null.
     */
    @SerializedName("cacheTill")
    private long timestamp;

    public String getLockType() {
        return lockType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getLockData() {
        return lockData;
    }

    public String getLockKey() {
        return lockKey;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getDeviceData() {
        return deviceData;
    }

    /** Until when these keys may be used, in seconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }
}
