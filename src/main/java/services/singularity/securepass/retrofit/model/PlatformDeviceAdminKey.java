/*
 * Answer of device/admin/key: BaseResponse status flags plus one lockKey string.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A PLATFORM lock's admin data, for operations only an admin may do.
 */
public class PlatformDeviceAdminKey extends BaseResponse {
    @SerializedName("lockKey")
    @Expose
    private String lockKey;

    /**
     * Null when the answer has no lockKey.
     */
    public String getLockKey() {
        return lockKey;
    }
}
