/*
 * Common status fields that Gson fills for every reply model extending this class. Absent keys
 * keep the defaults: success reads true, the two flags read false and code reads -1, while error
 * and message stay null.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    //```````````````````````````GENERIC PROPERTIES````````````````````````````````````````````````

    @SerializedName("success")
    @Expose
    private Boolean success = true;
    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("message")
    @Expose
    private String message;

    /**
     * The JSON key is ATExpired with a capital A and T; Gson matches keys case-sensitively, so any
     * other spelling leaves false.
     */
    @SerializedName("ATExpired")
    @Expose
    private Boolean ATExpired = false;

    @SerializedName("deviceRestricted")
    @Expose
    private Boolean deviceRestricted = false;

    /**
     * A primitive int, so a JSON null leaves -1 in place instead of failing, while a fractional or
     * out-of-int-range number fails the whole parse.
     */
    @SerializedName("code")
    @Expose
    private int code = -1;

    // <editor-fold defaultstate="collapsed" desc="Getters/Setters for generic properties">
    public Boolean getATExpired() {
        return ATExpired;
    }

    public int getCode() {
        return code;
    }

    public Boolean getDeviceRestricted() {
        return deviceRestricted;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setATExpired(Boolean ATExpired) {
        this.ATExpired = ATExpired;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDeviceRestricted(Boolean deviceRestricted) {
        this.deviceRestricted = deviceRestricted;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
    // </editor-fold>
}
