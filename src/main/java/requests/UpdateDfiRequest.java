/*
 * Posts to device/firmware/update; nothing is stored on success.
 */
package requests;

import services.singularity.securepass.retrofit.model.UpdateDFIResponse;

public class UpdateDfiRequest extends ApiRequest<UpdateDFIResponse> {
    public UpdateDfiRequest() {
        super("device/firmware/update", UpdateDFIResponse.class);
    }
}
