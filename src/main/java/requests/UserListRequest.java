/*
 * Posts to node/members and returns the NodeMembershipsResponse unstored.
 */
package requests;

import services.singularity.securepass.retrofit.model.NodeMembershipsResponse;

public class UserListRequest extends ApiRequest<NodeMembershipsResponse> {
    public UserListRequest() {
        super("node/members", NodeMembershipsResponse.class);
    }
}
