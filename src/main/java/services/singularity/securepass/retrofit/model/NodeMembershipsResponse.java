/*
 * Parsed answer of node/members: status flags come from BaseResponse, members from the memberships
 * key.
 */
package services.singularity.securepass.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The members of a site.
 */
public class NodeMembershipsResponse extends BaseResponse {
    @SerializedName("memberships")
    @Expose
    private List<Membership> memberships;

    /**
     * Null when memberships is absent, since Gson leaves unmatched fields unset.
     */
    public List<Membership> getMemberships() {
        return memberships;
    }
}
