/*
 * Describes a node from a JSON response: its id, name, time window, the doors under it, its
 * AccessInfo entries and several flags. Gson fills the lists and values from their keys, while the
 * initializers supply values for keys the JSON omits. isAccessibleNow is the only logic; it
 * combines the first AccessInfo with the node's start and end times through
 * Logger.isWithinAccessTime.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import app.support.Logger;

public class NodeInfo implements Serializable {

    @SerializedName("nodeId")
    @Expose
    private String nodeId;


    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("startTime")
    @Expose
    private Long startTime;

    @SerializedName("endTime")
    @Expose
    private Long endTime;

    /**
     * Null rather than empty when the key is missing, so callers iterating getDoorInfos or
     * getAccessInfos must check for null; the getters hand out the list object itself, so changes
     * made through it show up here.
     */
    @SerializedName("doors")
    @Expose
    private List<DoorInfo> doorInfos = null;

    @SerializedName("accessInfo")
    @Expose
    private List<AccessInfo> accessInfos = null;

    /**
     * -1 is the value kept when the JSON has no cacheTill key; it is only stored here, and no
     * method of this class compares against it.
     */
    @SerializedName("cacheTill")
    @Expose
    private Long cacheTill = -1L;

    /**
     * The flags default to false, so their getters return false, not null, when the key is absent.
     */
    @SerializedName("markAttendance")
    @Expose
    private Boolean markAttendance = false;

    @SerializedName("canInviteVisitors")
    @Expose
    private Boolean canInviteVisitors = false;

    @SerializedName("isIDCardAvailable")
    @Expose
    private Boolean IDCardAvailable = false;

    /**
     * Returns false at once for a null or empty list; otherwise only the first AccessInfo is
     * checked, so later entries never affect the result. startTime and endTime are passed as boxed
     * Longs and may be null when the JSON lacks them; what null means is decided inside
     * Logger.isWithinAccessTime.
     */
    public boolean isAccessibleNow() {
        if (accessInfos == null || accessInfos.isEmpty()) {
            return false;
        } else {
            return Logger.isWithinAccessTime(accessInfos.get(0),startTime,endTime);
        }
    }

    public List<AccessInfo> getAccessInfos() {
        return accessInfos;
    }

    public Long getCacheTill() {
        return cacheTill;
    }

    public Boolean getCanInviteVisitors() {
        return canInviteVisitors;
    }

    public List<DoorInfo> getDoorInfos() {
        return doorInfos;
    }

    public Long getEndTime() {
        return endTime;
    }

    public Boolean getIDCardAvailable() {
        return IDCardAvailable;
    }

    public Boolean getMarkAttendance() {
        return markAttendance;
    }

    public String getName() {
        return name;
    }

    public String getNodeId() {
        return nodeId;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setAccessInfos(List<AccessInfo> accessInfos) {
        this.accessInfos = accessInfos;
    }

    public void setCacheTill(Long cacheTill) {
        this.cacheTill = cacheTill;
    }

    public void setCanInviteVisitors(Boolean canInviteVisitors) {
        this.canInviteVisitors = canInviteVisitors;
    }

    public void setDoorInfos(List<DoorInfo> doorInfos) {
        this.doorInfos = doorInfos;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setIDCardAvailable(Boolean IDCardAvailable) {
        this.IDCardAvailable = IDCardAvailable;
    }

    public void setMarkAttendance(Boolean markAttendance) {
        this.markAttendance = markAttendance;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }
}
