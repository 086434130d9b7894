/*
 * Posts to user/register/otp; nothing is stored on success.
 */
package requests;

import services.singularity.securepass.retrofit.model.SendOTPResponse;

public class SendOtpRequest extends ApiRequest<SendOTPResponse> {
    public SendOtpRequest() {
        super("user/register/otp", SendOTPResponse.class);
    }
}
