/*
 * Posts to device/firmware/check; the answer is returned without being stored.
 */
package requests;

import services.singularity.securepass.retrofit.model.OTAUpdateCheckResponse;

public class OtaUpdateCheckRequest extends ApiRequest<OTAUpdateCheckResponse> {
    public OtaUpdateCheckRequest() {
        super("device/firmware/check", OTAUpdateCheckResponse.class);
    }
}
