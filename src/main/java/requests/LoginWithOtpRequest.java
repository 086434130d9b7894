/*
 * Posts to user/login/with-otp and parses the answer like a password login.
 */
package requests;

import services.singularity.securepass.retrofit.model.LoginWithOTPResponse;

public class LoginWithOtpRequest extends ApiRequest<LoginWithOTPResponse> {
    public LoginWithOtpRequest() {
        super("user/login/with-otp", LoginWithOTPResponse.class);
    }
}
