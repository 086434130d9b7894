package services.singularity.securepass.retrofit.model;

import b7.a_2;
import b7.c_2;

/**
 * Shared by every response class here; subclasses add their own payload fields.
 */
public class BaseResponse {
    //```````````````````````````GENERIC PROPERTIES````````````````````````````````````````````````

    @c_2("success")
    @a_2
    private Boolean success = true;
    @c_2("error")
    @a_2
    private String error;
    @c_2("message")
    @a_2
    private String message;

    /**
     * ATExpired and deviceRestricted start false but are Boolean, so a setter can make them null
     * and unboxing then throws.
     */
    @c_2("ATExpired")
    @a_2
    private Boolean ATExpired = false;

    @c_2("deviceRestricted")
    @a_2
    private Boolean deviceRestricted = false;

    /**
     * success starts true and code -1, so an object whose fields are never set reads as a success
     * with no code.
     */
    @c_2("code")
    @a_2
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
