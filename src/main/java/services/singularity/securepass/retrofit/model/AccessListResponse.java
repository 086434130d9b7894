package services.singularity.securepass.retrofit.model;

import b7.a_2;
import b7.c_2;

import java.io.Serializable;
import java.util.List;

public class AccessListResponse extends BaseResponse implements Serializable
{

    /**
     * Defaults to false while nodes defaults to null, so an unfilled response reports no expired
     * memberships and no list at all.
     */
    @c_2("expiredMembershipsPresent")
    @a_2
    private Boolean expiredMembershipsPresent = false;
    @c_2("nodes")
    @a_2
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
