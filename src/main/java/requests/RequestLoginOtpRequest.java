/*
 * Posts to user/login/otp; the base onResult leaves nothing stored.
 */
package requests;

import services.singularity.securepass.retrofit.model.RequestLoginOTPResponse;

public class RequestLoginOtpRequest extends ApiRequest<RequestLoginOTPResponse> {
    public RequestLoginOtpRequest() {
        super("user/login/otp", RequestLoginOTPResponse.class);
    }
}
