/*
 * Holds one OAC record as JSON carries it: its id, a numeric type, the OAC and newOAC strings, a
 * start and end time, a disabled flag and a modified value. The getters and setters pass values
 * through unchanged. Only endTime and disabled have defaults; the other fields stay null until
 * Gson or a setter fills them.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OACData implements Serializable {

    @SerializedName("OACId")
    @Expose
    private String oACId;

    /**
     * A Long rather than a fixed set of values, so any number the JSON carries is accepted as is.
     */
    @SerializedName("OACType")
    @Expose
    private Long oACType;

    @SerializedName("OAC")
    @Expose
    private String oAC;

    @SerializedName("newOAC")
    @Expose
    private String newOAC;


    @SerializedName("startTime")
    @Expose
    private Long startTime;

    /**
     * 4294967295 is 2^32 − 1, the largest unsigned 32-bit value; it remains when the JSON has no
     * endTime key, and Gson also writes it out if the object is turned into JSON without a
     * setEndTime call.
     */
    @SerializedName("endTime")
    @Expose
    private Long endTime = 4294967295L;


    /**
     * Defaults to false, so getDisabled returns false rather than null when the key is absent.
     */
    @SerializedName("disabled")
    @Expose
    private Boolean disabled = false;

    @SerializedName("modified")
    @Expose
    private Long modified;

    public Boolean getDisabled() {
        return disabled;
    }

    public Long getEndTime() {
        return endTime;
    }

    public Long getModified() {
        return modified;
    }

    public String getNewOAC() {
        return newOAC;
    }

    public String getOAC() {
        return oAC;
    }

    public String getOACId() {
        return oACId;
    }

    public Long getOACType() {
        return oACType;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setDisabled(Boolean disabled) {
        this.disabled = disabled;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setModified(Long modified) {
        this.modified = modified;
    }

    public void setNewOAC(String newOAC) {
        this.newOAC = newOAC;
    }

    public void setOAC(String oAC) {
        this.oAC = oAC;
    }

    public void setOACId(String oACId) {
        this.oACId = oACId;
    }

    public void setOACType(Long oACType) {
        this.oACType = oACType;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }
}
