/*
 * Posts to user/login; the answer reaches only the callback.
 */
package requests;

import services.singularity.securepass.retrofit.model.LoginResponse;

public class LoginRequest extends ApiRequest<LoginResponse> {
    public LoginRequest() {
        super("user/login", LoginResponse.class);
    }
}
