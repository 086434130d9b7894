/*
 * Posts to user/register; the answer goes only to the callback.
 */
package requests;

import services.singularity.securepass.retrofit.model.RegisterResponse;

public class RegisterRequest extends ApiRequest<RegisterResponse> {
    public RegisterRequest() {
        super("user/register", RegisterResponse.class);
    }
}
