package services.singularity.securepass.retrofit.model;

import b7.a_2;
import b7.c_2;

import java.io.Serializable;

/**
 * All payload fields start null, and nothing here ties type to which one is set; check each for
 * null before use.
 */
public class CommandToExecute implements Serializable
{

    @c_2("configData")
    @a_2
    private ConfigData configData;
    @c_2("type")
    @a_2
    private String type;
    @c_2("clearOACDBData")
    @a_2
    private ClearOACDBData clearOACDBData;
    @c_2("clearRFDBData")
    @a_2
    private ClearRFDBData clearRFDBData;

    /**
     * The fields oACData and rFData start lowercase while their getters and setters use OAC and
     * RF.
     */
    @c_2("OACData")
    @a_2
    private OACData oACData;

    @c_2("RFData")
    @a_2
    private RFData rFData;

    public ClearOACDBData getClearOACDBData() {
        return clearOACDBData;
    }

    public ClearRFDBData getClearRFDBData() {
        return clearRFDBData;
    }

    public ConfigData getConfigData() {
        return configData;
    }

    public OACData getOACData() {
        return oACData;
    }

    public RFData getRFData() {
        return rFData;
    }

    public String getType() {
        return type;
    }

    public void setClearOACDBData(ClearOACDBData clearOACDBData) {
        this.clearOACDBData = clearOACDBData;
    }

    public void setClearRFDBData(ClearRFDBData clearRFDBData) {
        this.clearRFDBData = clearRFDBData;
    }

    public void setConfigData(ConfigData configData) {
        this.configData = configData;
    }

    public void setOACData(OACData oACData) {
        this.oACData = oACData;
    }

    public void setRFData(RFData rFData) {
        this.rFData = rFData;
    }

    public void setType(String type) {
        this.type = type;
    }
}
