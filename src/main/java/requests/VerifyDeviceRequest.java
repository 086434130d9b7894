/*
 * Posts to user/device/verify; the answer reaches only the callback.
 */
package requests;

import services.singularity.securepass.retrofit.model.VerifyDeviceResponse;

public class VerifyDeviceRequest extends ApiRequest<VerifyDeviceResponse> {
    public VerifyDeviceRequest() {
        super("user/device/verify", VerifyDeviceResponse.class);
    }
}
