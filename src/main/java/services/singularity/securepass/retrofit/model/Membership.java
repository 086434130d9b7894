/*
 * Links a UDId string to a nested UserInfo object, both read by Gson from keys of the same names.
 * Either is null when its key is absent, and the accessors do no checks.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Membership {
    @SerializedName("UDId")
    @Expose
    private String UDId;

    @SerializedName("userInfo")
    @Expose
    private UserInfo userInfo;

    public String getUDId() {
        return UDId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUDId(String UDId) {
        this.UDId = UDId;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
