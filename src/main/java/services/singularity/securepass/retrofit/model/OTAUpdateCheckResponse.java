/*
 * Reads the result of an update check on top of BaseResponse: an updateNeeded flag and two URL
 * strings. updateNeeded defaults to false and both URLs to null, so a response lacking these keys
 * yields false and two nulls.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OTAUpdateCheckResponse extends BaseResponse implements Serializable {
    @SerializedName("updateNeeded")
    @Expose
    private Boolean updateNeeded = false;

    /**
     * Each URL is kept as the raw string from the JSON; nothing here parses or validates it, and
     * either may be null even when updateNeeded is true.
     */
    @SerializedName("appUrl")
    @Expose
    private String appUrl = null;

    @SerializedName("bootloaderUrl")
    @Expose
    private String bootloaderUrl = null;

    public String getAppUrl() {
        return appUrl;
    }

    public String getBootloaderUrl() {
        return bootloaderUrl;
    }

    public Boolean getUpdateNeeded() {
        return updateNeeded;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setBootloaderUrl(String bootloaderUrl) {
        this.bootloaderUrl = bootloaderUrl;
    }

    public void setUpdateNeeded(Boolean updateNeeded) {
        this.updateNeeded = updateNeeded;
    }
}
