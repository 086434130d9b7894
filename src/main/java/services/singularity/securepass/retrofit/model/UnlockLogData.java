/*
 * Mutable record of one log entry: a numeric id, a device id, a log type string, a battery value
 * and a timestamp. It has no Gson annotations. Its fields are package-private, so other classes in
 * this package can read and write them directly, without the accessors.
 */
package services.singularity.securepass.retrofit.model;

public class UnlockLogData {
    long mId;
    int mDeviceId;
    String mLogType;
    int mBattery;
    long mTimestamp;

    /**
     * Leaves mId at the default 0 until setId is called; the second constructor sets it at
     * creation.
     */
    public UnlockLogData(int mDeviceId, String mLogType, int mBattery, long mTimestamp) {
        this.mDeviceId = mDeviceId;
        this.mLogType = mLogType;
        this.mBattery = mBattery;
        this.mTimestamp = mTimestamp;
    }

    public UnlockLogData(long mId, int mDeviceId, String mLogType, int mBattery, long mTimestamp) {
        this.mId = mId;
        this.mDeviceId = mDeviceId;
        this.mLogType = mLogType;
        this.mBattery = mBattery;
        this.mTimestamp = mTimestamp;
    }

    public int getBattery() {
        return mBattery;
    }

    public int getDeviceId() {
        return mDeviceId;
    }

    public long getId() {
        return mId;
    }

    public String getLogType() {
        return mLogType;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setBattery(int mBattery) {
        this.mBattery = mBattery;
    }

    public void setDeviceId(int mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public void setLogType(String mLogType) {
        this.mLogType = mLogType;
    }

    public void setTimestamp(long mTimestamp) {
        this.mTimestamp = mTimestamp;
    }

}
