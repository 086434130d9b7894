/*
 * Gson model of one site entry, filled from the nodeId and details keys.
 */
package accessmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One site of the access list, with an entry for each lock the user may open there.
 */
public class AccessItem {
    @SerializedName("nodeId")
    private String nodeId;

    @SerializedName("details")
    private List<AccessItemDetail> details;

    public String getNodeId() {
        return nodeId;
    }

    public List<AccessItemDetail> getDetails() {
        return details;
    }
}
