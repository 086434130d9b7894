/*
 * Gson model of one command in a command list: a type string and several optional payload objects,
 * ConfigData, ClearOACDBData, ClearRFDBData, OACData and RFData. Each payload stays null unless
 * its key appears in the JSON, and the class does not check which payloads accompany a given type.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape and any
 * field change breaks reading older serialized copies.
 */
public class CommandToExecute implements Serializable
{

    @SerializedName("configData")
    @Expose
    private ConfigData configData;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("clearOACDBData")
    @Expose
    private ClearOACDBData clearOACDBData;
    @SerializedName("clearRFDBData")
    @Expose
    private ClearRFDBData clearRFDBData;

    /**
     * The JSON keys OACData and RFData start upper-case while the Java fields do not;
     * SerializedName bridges the two.
     */
    @SerializedName("OACData")
    @Expose
    private OACData oACData;

    @SerializedName("RFData")
    @Expose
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
