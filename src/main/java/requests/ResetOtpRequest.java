/*
 * Posts to user/password/reset/otp; nothing is stored on success.
 */
package requests;

import services.singularity.securepass.retrofit.model.ResetOTPResponse;

public class ResetOtpRequest extends ApiRequest<ResetOTPResponse> {
    public ResetOtpRequest() {
        super("user/password/reset/otp", ResetOTPResponse.class);
    }
}
