package services.singularity.securepass.retrofit.model;

import b7.a_2;
import b7.c_2;

import java.io.Serializable;

/**
 * The flags and actionRSSI are primitives, so unlike ConfigData they never read null and always
 * have a default.
 */
public class DeviceInfo implements Serializable
{
    @c_2("name")
    @a_2
    private String name;
    @c_2("deviceId")
    @a_2
    private String deviceId;
    @c_2("type")
    @a_2
    private String type;
    /**
     * -900 is the value when never set.
     */
    @c_2("actionRSSI")
    @a_2
    private int actionRSSI = -900;
    /**
     * Only ENAR defaults to true; EXAR, BTS and BPS default to false.
     */
    @c_2("ENAR")
    @a_2
    private boolean ENAR = true;
    @c_2("EXAR")
    @a_2
    private boolean EXAR = false;
    @c_2("BTS")
    @a_2
    private boolean BTS = false;
    @c_2("BPS")
    @a_2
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
