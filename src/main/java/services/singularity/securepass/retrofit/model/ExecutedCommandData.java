/*
 * Carries a record of an executed command as four strings bound to JSON keys: an OAC id, a device
 * id, an RF card data id and a type. The getters and setters copy the strings in and out
 * unchanged, and any key absent from the JSON stays null.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExecutedCommandData implements Serializable {
    @SerializedName("OACId")
    @Expose
    private String oACId;

    @SerializedName("deviceId")
    @Expose
    private String deviceId;

    @SerializedName("RFCardDeviceDataId")
    @Expose
    private String rFCardDeviceDataId;


    @SerializedName("type")
    @Expose
    private String type;

    /**
     * Gson uses this no-argument constructor to create instances before filling fields, and
     * callers can use it to build one and set only the ids they need.
     */
    public ExecutedCommandData(){}

    public String getDeviceId() {
        return deviceId;
    }

    public String getOACId() {
        return oACId;
    }

    public String getRFCardDeviceDataId() {
        return rFCardDeviceDataId;
    }

    public String getType() {
        return type;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOACId(String oACId) {
        this.oACId = oACId;
    }

    public void setRFCardDeviceDataId(String rFCardDeviceDataId) {
        this.rFCardDeviceDataId = rFCardDeviceDataId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
