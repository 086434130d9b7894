/*
 * Holds one deviceId string set only by deserialization, since there is no setter.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A queued command's target: the lock whose database is to be cleared.
 */
public class ClearRFDBData implements Serializable {
    @SerializedName("deviceId")
    @Expose
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }
}
