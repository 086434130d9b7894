/*
 * Posts to user/device/otp; the parsed answer reaches the callback and is not stored.
 */
package requests;

import services.singularity.securepass.retrofit.model.SendDeviceVerificationOTPResponse;

public class SendDeviceVerificationOtpRequest extends ApiRequest<SendDeviceVerificationOTPResponse> {
    public SendDeviceVerificationOtpRequest() {
        super("user/device/otp", SendDeviceVerificationOTPResponse.class);
    }
}
