/*
 * Posts to user/register/otp/resend, sharing SendOTPResponse with SendOtpRequest.
 */
package requests;

import services.singularity.securepass.retrofit.model.SendOTPResponse;

public class ResendOtpRequest extends ApiRequest<SendOTPResponse> {
    public ResendOtpRequest() {
        super("user/register/otp/resend", SendOTPResponse.class);
    }
}
