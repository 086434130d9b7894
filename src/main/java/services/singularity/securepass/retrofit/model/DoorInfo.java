/*
 * Describes one door from a JSON response, with an id, a name and the DeviceInfo objects stored
 * under inAccessDevice and outAccessDevice. Only those four fields carry @SerializedName and
 * @Expose. The rest of the state (time window, AccessInfo, node id and name, and the Boolean
 * flags) has no annotation, so it is filled through the setters, and a Gson instance that requires
 * @Expose neither reads it from nor writes it to JSON.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DoorInfo implements Serializable {

    @SerializedName("doorId")
    @Expose
    private String doorId;


    @SerializedName("name")
    @Expose
    private String name;


    /**
     * Either device is null when the JSON lacks its key, so callers must check before using it.
     */
    @SerializedName("inAccessDevice")
    @Expose
    private DeviceInfo inAccessDevice;


    @SerializedName("outAccessDevice")
    @Expose
    private DeviceInfo outAccessDevice;

    /**
     * Boxed Longs with no default, so the start and end stay null until their setters run.
     */
    private Long startTime;
    private Long endTime;

    private AccessInfo accessInfo;
    /**
     * These flags start as false rather than null, so their getters return false until set;
     * passing null to a setter replaces that default with null.
     */
    private Boolean exitAuthentication = false;

    /**
     * Changes only through setAccessibleNow; nothing in this class recomputes it from startTime
     * and endTime, so it holds whatever value was last set.
     */
    private Boolean isAccessibleNow = false;
    private String nodeName;
    private String nodeId;

    private Boolean BTS = false;

    public AccessInfo getAccessInfo() {
        return accessInfo;
    }

    public Boolean getAccessibleNow() {
        return isAccessibleNow;
    }

    public Boolean getBTS() {
        return BTS;
    }

    public String getDoorId() {
        return doorId;
    }

    public Long getEndTime() {
        return endTime;
    }

    public Boolean getExitAuthentication() {
        return exitAuthentication;
    }

    public DeviceInfo getInAccessDevice() {
        return inAccessDevice;
    }

    public String getName() {
        return name;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public DeviceInfo getOutAccessDevice() {
        return outAccessDevice;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setAccessInfo(AccessInfo accessInfo) {
        this.accessInfo = accessInfo;
    }

    public void setAccessibleNow(Boolean accessibleNow) {
        isAccessibleNow = accessibleNow;
    }

    public void setBTS(Boolean BTS) {
        this.BTS = BTS;
    }

    public void setDoorId(String doorId) {
        this.doorId = doorId;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setExitAuthentication(Boolean exitAuthentication) {
        this.exitAuthentication = exitAuthentication;
    }

    public void setInAccessDevice(DeviceInfo inAccessDevice) {
        this.inAccessDevice = inAccessDevice;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setOutAccessDevice(DeviceInfo outAccessDevice) {
        this.outAccessDevice = outAccessDevice;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }
}
