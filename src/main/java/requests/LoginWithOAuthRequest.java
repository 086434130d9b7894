/*
 * Posts to user/login/oauth and parses the answer like a password login.
 */
package requests;

import services.singularity.securepass.retrofit.model.LoginWithOAUTHResponse;

public class LoginWithOAuthRequest extends ApiRequest<LoginWithOAUTHResponse> {
    public LoginWithOAuthRequest() {
        super("user/login/oauth", LoginWithOAUTHResponse.class);
    }
}
