/*
 * Holds one marked log entry read from JSON: a custom user id, a device timestamp, a server
 * timestamp and a temperature. Gson fills each boxed field from its key, so any absent key leaves
 * null, and the accessors pass values through without checks.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MarkedLog {

    @SerializedName("customUserId")
    @Expose
    private Integer customUserId;
    /**
     * The JSON key is deviceTimestamp while the field and accessors carry an Ms suffix; the
     * annotation alone decides which key is read, and no conversion of the value happens here.
     */
    @SerializedName("deviceTimestamp")
    @Expose
    private Long deviceTimestampMs;
    @SerializedName("serverTimestamp")
    @Expose
    private Long serverTimestampMs;
    /**
     * A Double accepts both whole and fractional JSON numbers, e.g. 36 and 36.6 both parse.
     */
    @SerializedName("temperature")
    @Expose
    private Double temperature;

    public Integer getCustomUserId() {
        return customUserId;
    }

    public Long getDeviceTimestampMs() {
        return deviceTimestampMs;
    }

    public Long getServerTimestampMs() {
        return serverTimestampMs;
    }

    public Double getTemperature() {
        return temperature;
    }

    public void setCustomUserId(Integer customUserId) {
        this.customUserId = customUserId;
    }

    public void setDeviceTimestampMs(Long deviceTimestampMs) {
        this.deviceTimestampMs = deviceTimestampMs;
    }

    public void setServerTimestampMs(Long serverTimestampMs) {
        this.serverTimestampMs = serverTimestampMs;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }
}
