package app.lock;

import com.google.protobuf.ByteString;

import lockmanager.AppLogger;

public class LockEndpoint {
    private LockType type;
    private String deviceId;
    private String lockKey;
    private String userCode;
    private String accessCode;
    private String communicationKey;
    private String unlockKey;
    /** A key set in place of the lock's own data (setLockKey), else null. */
    private String keyInPlace;

    public LockEndpoint(LockType type, String deviceId, String lockKey, String userCode, String accessCode) {
        reset();
        this.type = type;
        this.deviceId = deviceId;
        this.lockKey = lockKey;
        this.userCode = userCode;
        this.accessCode = accessCode;
    }

    /**
     * Decodes unlockKey as hex, two digits per byte. For example, "0A1F" gives the bytes 0x0A and
     * 0x1F. unlockKey must be non-null, which holds for endpoints built with the four-argument
     * constructor or copied from one.
     */
    public ByteString getCompoundUnlockKey() {
        AppLogger.log("getCompoundUnlockKeyBS key length : " + this.unlockKey.length());
        int len = this.unlockKey.length();
        byte[] data = new byte[len / 2];
        // decode hex digit pairs; a trailing odd digit is ignored
        for (int i = 0; i + 1 < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(this.unlockKey.charAt(i), 16) << 4)
                    + Character.digit(this.unlockKey.charAt(i+1), 16));
        }
        AppLogger.log("getCompoundUnlockKeyBS OUT length : " + data.length);
        return ByteString.copyFrom(data);
    }

    /**
     * Each constructor calls this first, so any field it does not assign ends up UNKNOWN, empty or
     * null.
     */
    void reset() {
        this.type = LockType.UNKNOWN;
        this.deviceId = "";
        this.lockKey = "";
        this.userCode = null;
        this.accessCode = null;
        this.communicationKey = null;
        this.unlockKey = null;
    }

    /**
     * Always builds a SPAC endpoint; userCode and accessCode stay null.
     */
    public LockEndpoint(String deviceId, String lockKey, String communicationKey, String unlockKey) {
        reset();
        this.type = LockType.SPAC;
        this.deviceId = deviceId;
        this.lockKey = lockKey;
        this.communicationKey = communicationKey;
        this.unlockKey = unlockKey;
    }
    /**
     * Copies every field through the getters, including the nulls.
     */
    public LockEndpoint(LockEndpoint endpoint) {
        reset();
        this.type = endpoint.getType();
        this.deviceId = endpoint.getDeviceId();
        this.lockKey = endpoint.getLockKey();
        this.userCode = endpoint.getUserCode();
        this.accessCode = endpoint.getAccessCode();
        this.communicationKey = endpoint.getCommunicationKey();
        this.unlockKey = endpoint.getUnlockKey();
    }

    public String getCommunicationKey() {
        return this.communicationKey;
    }
    public String getUnlockKey() {
        return this.unlockKey;
    }

    public String getUserCode() {
        return this.userCode;
    }

    public String getLockKey() { return this.lockKey; }

    public String getDeviceId() { return this.deviceId; }

    public String getAccessCode() { return this.accessCode; }

    public LockType getType() { return this.type; }

    public void setUserCode(String code) { this.userCode = code; }



    /** The lock's advertised name. */
    public String getName() { return this.deviceId; }

    /** A PLATFORM lock's data, kept in the user-code slot, or the key set in its place. */
    public String getLockData() { return this.keyInPlace != null ? this.keyInPlace : this.userCode; }

    /** The lock's MAC address, kept in the lock-key slot. */
    public String getLockMac() { return this.lockKey; }

    /**
     * Operates the lock with another key (an admin's) in place of the endpoint's own data, until
     * the endpoint's own key (getLockKey) is set back.
     */
    public void setLockKey(String key) { this.keyInPlace = key.equals(this.lockKey) ? null : key; }
}
