/*
 * Gson model of one lock entry, read from JSON keys of the same names. Together with the site's
 * nodeId, doorId and deviceId are the three ids the cached keys are looked up by.
 */
package accessmodel;

import com.google.gson.annotations.SerializedName;

/**
 * One lock the user may open: its type of access ("IN" for entry, "OUT" for exit) and its
 * advertised name as the value, with the door and device it belongs to.
 */
public class AccessItemDetail {
    @SerializedName("type")
    private String type;

    @SerializedName("value")
    private String value;

    @SerializedName("doorId")
    private String doorId;

    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("lockType")
    private String lockType;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getDoorId() {
        return doorId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** "SPAC", "NORMAL" or "PLATFORM". */
    public String getLockType() {
        return lockType;
    }
}
