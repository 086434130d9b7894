/*
 * Posts to user/password/reset/otp/resend; the answer is returned to the callback only.
 */
package requests;

import services.singularity.securepass.retrofit.model.Resend_Reset_OTPResponse;

public class ResendResetOtpRequest extends ApiRequest<Resend_Reset_OTPResponse> {
    public ResendResetOtpRequest() {
        super("user/password/reset/otp/resend", Resend_Reset_OTPResponse.class);
    }
}
