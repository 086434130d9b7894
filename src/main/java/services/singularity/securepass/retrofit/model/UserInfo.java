/*
 * Gson model of three strings bound to userId, firstName and lastName; it does not extend
 * BaseResponse, so it carries no status flags.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A member's name and user id.
 */
public class UserInfo {
    @SerializedName("userId")
    @Expose
    private String userId;
    /**
     * Each of these fields stays null when its key is missing from the JSON.
     */
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
