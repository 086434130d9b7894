/*
 * Gson model describing one device: name, deviceId, type, an actionRSSI value and four flags.
 * Unlike the nullable wrappers in ConfigData, these settings are primitives with defaults.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceInfo implements Serializable
{
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("deviceId")
    @Expose
    private String deviceId;
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * Stays -900 when the key is absent or null, since Gson does not assign a JSON null to a
     * primitive field.
     */
    @SerializedName("actionRSSI")
    @Expose
    private int actionRSSI = -900;
    /**
     * ENAR defaults to true and the other three flags to false; a missing key keeps those defaults
     * rather than leaving null.
     */
    @SerializedName("ENAR")
    @Expose
    private boolean ENAR = true;
    @SerializedName("EXAR")
    @Expose
    private boolean EXAR = false;
    @SerializedName("BTS")
    @Expose
    private boolean BTS = false;
    @SerializedName("BPS")
    @Expose
    private boolean BPS = false;

    public int getActionRSSI() {
        return actionRSSI;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * The boolean getters use the is prefix and return a plain boolean that can never be null.
     */
    public boolean isBPS() {
        return BPS;
    }

    public boolean isBTS() {
        return BTS;
    }

    public boolean isENAR() {
        return ENAR;
    }

    public boolean isEXAR() {
        return EXAR;
    }

    public void setActionRSSI(int actionRSSI) {
        this.actionRSSI = actionRSSI;
    }

    public void setBPS(boolean BPS) {
        this.BPS = BPS;
    }

    public void setBTS(boolean BTS) {
        this.BTS = BTS;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setENAR(boolean ENAR) {
        this.ENAR = ENAR;
    }

    public void setEXAR(boolean EXAR) {
        this.EXAR = EXAR;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
