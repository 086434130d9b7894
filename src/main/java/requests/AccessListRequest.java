/*
 * Fetches the access list from user/access/list and overrides onResult so a successful answer is
 * written to the preference store.
 */
package requests;

import app.support.PreferenceStore;
import services.singularity.securepass.retrofit.model.AccessListResponse;

/**
 * The user's sites and doors. The list is stored, since Home and the background services read it
 * from the store.
 */
public class AccessListRequest extends ApiRequest<AccessListResponse> {
    public AccessListRequest() {
        super("user/access/list", AccessListResponse.class);
    }

    @Override
    protected void onResult(AccessListResponse response, PreferenceStore store) {
        // ApiRequest calls this on the network callback thread before posting onSuccess, so the
        // list is stored before the caller hears of success.
        store.setAccessList(response);
    }
}
