/*
 * Posts to device/fingerprint; the base onResult is empty, so nothing is stored locally.
 */
package requests;

import services.singularity.securepass.retrofit.model.AddFingerprintResponse;

public class AddFingerprintRequest extends ApiRequest<AddFingerprintResponse> {
    public AddFingerprintRequest() {
        super("device/fingerprint", AddFingerprintResponse.class);
    }
}
