/*
 * Gson model of the access-list reply. The sites come from the nodes key and the id from
 * customUserId, which is boxed so that a missing value stays null rather than 0.
 */
package accessmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's access list as the lock SDK reads it: the sites, and the user's id for NORMAL locks.
 */
public class AccessListResponse2 {
    @SerializedName("nodes")
    private List<AccessItem> accessList;

    @SerializedName("customUserId")
    private Integer userId;

    public List<AccessItem> getAccessList() {
        return accessList;
    }

    public Integer getUserId() {
        return userId;
    }
}
