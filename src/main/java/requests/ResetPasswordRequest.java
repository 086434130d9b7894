/*
 * Posts to user/password/reset; the answer goes only to the callback.
 */
package requests;

import services.singularity.securepass.retrofit.model.ResetPasswordResponse;

public class ResetPasswordRequest extends ApiRequest<ResetPasswordResponse> {
    public ResetPasswordRequest() {
        super("user/password/reset", ResetPasswordResponse.class);
    }
}
