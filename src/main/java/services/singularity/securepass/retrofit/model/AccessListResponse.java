/*
 * Gson model of an access-list reply: the common BaseResponse status fields plus a list of
 * NodeInfo and a flag for expired memberships that reads false when absent.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AccessListResponse extends BaseResponse implements Serializable
{

    @SerializedName("expiredMembershipsPresent")
    @Expose
    private Boolean expiredMembershipsPresent = false;
    @SerializedName("nodes")
    @Expose
    private List<NodeInfo> nodes = null;

    public Boolean getExpiredMembershipsPresent() {
        return expiredMembershipsPresent;
    }

    public List<NodeInfo> getNodes() {
        return nodes;
    }

    public void setExpiredMembershipsPresent(Boolean expiredMembershipsPresent) {
        this.expiredMembershipsPresent = expiredMembershipsPresent;
    }

    public void setNodes(List<NodeInfo> nodes) {
        this.nodes = nodes;
    }
}
